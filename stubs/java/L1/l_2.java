/* Stand-in for Kotlin's renamed listOf(vararg). */
package L1;

public final class l_2 {
    public static java.util.List a0(Object[] values) {
        return java.util.Arrays.asList(values);
    }
}
