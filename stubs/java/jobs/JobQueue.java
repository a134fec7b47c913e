/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package jobs;

public class JobQueue {
    public java.util.HashSet finished;
    public java.util.ArrayList pending;
    public java.util.HashMap byKey;

    public void dispatch(Job job) {
    }
}
