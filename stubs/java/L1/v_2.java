/* Stand-in for Kotlin's renamed EmptySet. */
package L1;

public final class v_2 {
    public static final java.util.Set j = java.util.Collections.emptySet();
}
