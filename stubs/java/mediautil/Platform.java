/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package mediautil;

public final class Platform {
    public static final int sdkInt = android.os.Build.VERSION.SDK_INT;
}
