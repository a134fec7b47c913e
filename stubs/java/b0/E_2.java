/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package b0;

public class E_2 {
    public static final Object j0 = new Object();
    public static java.util.concurrent.ExecutorService k0;
    public static int l0;
}
