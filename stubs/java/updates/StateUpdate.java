/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package updates;

public class StateUpdate {
    public int operationAcks;
    public boolean hasReason;
    public int reason;
    public Object state;
}
