/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package audio;

public interface OutputController {
    void onConfig(OutputConfig config);
}
