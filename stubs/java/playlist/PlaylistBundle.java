/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package playlist;

public class PlaylistBundle {
    public boolean loading;

    public void refresh(boolean now) {
    }

    public void load(android.net.Uri uri) {
    }
}
