/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package mediautil;

public interface Callback {
    void accept(Object value);
}
