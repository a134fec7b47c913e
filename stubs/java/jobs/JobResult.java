/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package jobs;

public class JobResult {
    public Runnable action;
    public util.Holder handle;

    public Object key() {
        return null;
    }
}
