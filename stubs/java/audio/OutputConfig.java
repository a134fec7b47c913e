/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package audio;

public class OutputConfig {
}
