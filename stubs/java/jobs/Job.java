/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package jobs;

public class Job {
    public JobResult result;
    public Runnable onDone;
}
