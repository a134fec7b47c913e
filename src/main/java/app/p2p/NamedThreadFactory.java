/*
 * Creates threads whose fixed name depends on kind.
 */
package app.p2p;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable r) {
        switch (kind) {
            case 0:
                // Kind 0 threads are daemon threads, so they do not keep the JVM running. Any
                // other kind leaves daemon status as inherited from the creating thread.
                Thread thread = new Thread(r, "webrtc-liberador");
                thread.setDaemon(true);
                return thread;
            default:
                return new Thread(r, "ExoPlayer:AudioTrackReleaseThread");
        }
    }
}
