/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package player;

public abstract class CompositeTimeline extends media.MediaTimeline {
    public Object[] parts;
}
