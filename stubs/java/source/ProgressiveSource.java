/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package source;

public class ProgressiveSource {
    public extractor.SeekIndex seekIndex;
    public Object metadata;
    public long durationUs;
    public boolean lengthKnown;
    public boolean unbounded;
    public int mode;
    public boolean prepared;
    public SourceListener listener;

    public void maybeFinish() {
    }
}
