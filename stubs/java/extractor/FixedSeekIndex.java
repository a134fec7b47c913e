/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package extractor;

public class FixedSeekIndex implements SeekIndex {
    private final long durationUs;

    public FixedSeekIndex(long durationUs) {
        this.durationUs = durationUs;
    }

    @Override
    public long durationUs() {
        return durationUs;
    }

    @Override
    public boolean isSeekable() {
        return false;
    }
}
