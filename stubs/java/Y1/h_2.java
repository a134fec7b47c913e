/* Stand-in for Kotlin's renamed Intrinsics (name first, then value). */
package Y1;

public class h_2 {
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void b(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void d(String expression, Object value) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    public static void e(String parameter, Object value) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: " + parameter);
    }
}
