/* Stand-in for Kotlin's renamed ArraysKt: copyOfRange (b0) and firstOrNull (g0). */
package L1;

public final class j_2 {
    public static byte[] b0(byte[] bytes, int from, int to) {
        return java.util.Arrays.copyOfRange(bytes, from, to);
    }

    public static Object g0(Object[] values) {
        return values.length == 0 ? null : values[0];
    }
}
