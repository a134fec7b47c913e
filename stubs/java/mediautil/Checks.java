/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package mediautil;

public final class Checks {
    public static void checkState(boolean state) {
        if (!state) throw new IllegalStateException();
    }
}
