/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package jobs;

public interface JobState {
    boolean isPersistent();
}
