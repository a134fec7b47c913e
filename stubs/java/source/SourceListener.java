/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package source;

public interface SourceListener {
    void onSourceInfo(long durationUs, boolean seekable, boolean unbounded);
}
