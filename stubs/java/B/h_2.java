/* Stand-in for the renamed string helpers: e and j join, t is the first value unless it is null. */
package B;

public final class h_2 {
    public static String e(int value, String before, String after) {
        return before + value + after;
    }

    public static String j(String first, String second, String third) {
        return first + second + third;
    }

    public static Object t(Object value, Object fallback) {
        return value != null ? value : fallback;
    }
}
