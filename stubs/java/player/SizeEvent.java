/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package player;

public class SizeEvent {
    public SizeEvent(media.FrameSize size) {
    }
}
