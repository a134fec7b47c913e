/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package hls;

public class TrackerHost {
    public playlist.PlaylistSet playlists;
}
