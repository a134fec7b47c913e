/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package source;

public class PeriodId {
    public Object uid;

    public boolean isSubPeriod() {
        return false;
    }
}
