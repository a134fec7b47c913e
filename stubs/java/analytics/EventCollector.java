/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package analytics;

public class EventCollector {
    public player.PlaybackTracker tracker;

    public long currentTime() {
        return 0L;
    }

    public long timeFor(source.PeriodId id) {
        return 0L;
    }

    public void report(long time, int event, EventAction action) {
    }
}
