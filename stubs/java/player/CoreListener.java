/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package player;

public class CoreListener implements androidx.media3.exoplayer.video.B_2, audio.AudioListener {
    public PlayerCore owner;
}
