/* Stand-in for Kotlin's renamed EmptyMap. */
package L1;

public final class u_2 {
    public static final java.util.Map j = java.util.Collections.emptyMap();
}
