/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package fonts;

public interface FontCallback {
    void deliver(android.graphics.Typeface typeface);
}
