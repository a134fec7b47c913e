/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package analytics;

public final class EventAction {
    public EventAction(int kind) {
    }
}
