/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package b0;

public class o_2 {
}
