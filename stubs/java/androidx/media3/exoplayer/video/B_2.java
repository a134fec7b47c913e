/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package androidx.media3.exoplayer.video;

public interface B_2 {
}
