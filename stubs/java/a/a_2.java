/* Stand-in for Kotlin's renamed closeFinally. */
package a;

public final class a_2 {
    public static void i(java.io.Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable e) {
            cause.addSuppressed(e);
        }
    }
}
