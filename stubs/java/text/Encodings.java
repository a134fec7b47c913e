/* Stand-in for Kotlin's Charsets under another name. */
package text;

public final class Encodings {
    public static final java.nio.charset.Charset CHARSET = java.nio.charset.StandardCharsets.UTF_8;
}
