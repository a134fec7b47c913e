/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package hls;

public class StreamTracker {
    public util.Holder handle;
}
