/* Stand-in for Kotlin's renamed Charsets: a is UTF-8. */
package h2;

public final class a_2 {
    public static final java.nio.charset.Charset a = java.nio.charset.StandardCharsets.UTF_8;
}
