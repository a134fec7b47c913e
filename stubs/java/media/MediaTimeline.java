/* Declaration of the media library's internals that DispatchTask and BackgroundTask use, so they compile. */
package media;

public abstract class MediaTimeline {
    public abstract boolean isEmpty();

    public abstract PeriodInfo getPeriod(Object uid, PeriodInfo period);
}
