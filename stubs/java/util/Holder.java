/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package util;

public class Holder {
    public Object value;
}
