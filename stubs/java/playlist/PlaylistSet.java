/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package playlist;

public class PlaylistSet {
    public java.util.HashMap bundles;
}
