/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package androidx.media3.exoplayer.video;

public class A_2 {
    public B_2 b;
}
