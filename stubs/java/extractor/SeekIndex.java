/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package extractor;

public interface SeekIndex {
    long durationUs();

    boolean isSeekable();
}
