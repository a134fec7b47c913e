/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package player;

public class PlaybackState {
    public media.MediaTimeline timeline;
    public source.PeriodId periodId;
    public long requestedPosition;
    public long currentPosition;
}
