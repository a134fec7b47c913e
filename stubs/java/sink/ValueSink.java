/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package sink;

public interface ValueSink {
    void accept(Object value);
}
