/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package player;

public class PlayerCore {
    public int pendingUpdates;
    public int pendingReason;
    public boolean hasPendingReason;
    public PlaybackState state;
    public int cachedIndex;
    public long cachedPosition;
    public java.util.List holders;
    public media.PeriodInfo period;
    public media.TrackFormat videoFormat;
    public media.TrackFormat audioFormat;
    public analytics.EventCollector collector;
    public ListenerSet listeners;

    public void applyState(PlaybackState state, int reason, boolean changed, int discontinuity, long position, int index) {
    }
}
