/*
 * Flushes the ICE candidates queued for one peer into its PeerConnection. Kind 0 only flushes. Any
 * other kind flushes and then creates an answer. The answer's success goes to SdpCallback kind 1,
 * which sets and signals it, and its failure goes to SdpErrorHandler.
 */
package app.p2p;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

public final class IceFlushTask implements Function0 {
    public final int kind;
    public final CacheSettings engine;
    public final String peerId;
    public final PeerConnection connection;

    public IceFlushTask(int kind, CacheSettings engine, String peerId, PeerConnection peerConnection) {
        this.kind = kind;
        this.engine = engine;
        this.peerId = peerId;
        this.connection = peerConnection;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                // remove rather than get takes the list out of the shared map, so a later flush
                // cannot add the same candidates twice. A peer with nothing queued is a no-op.
                CopyOnWriteArrayList candidates = (CopyOnWriteArrayList) this.engine.pendingCandidates.remove(this.peerId);
                if (candidates != null) {
                    PeerConnection peerConnection = this.connection;
                    Iterator it = candidates.iterator();
                    while (it.hasNext()) {
                        peerConnection.addIceCandidate((IceCandidate) it.next());
                    }
                }
                return Unit.INSTANCE;
            default:
                CacheSettings engine = this.engine;
                String peerId = this.peerId;
                CopyOnWriteArrayList answerCandidates = (CopyOnWriteArrayList) engine.pendingCandidates.remove(peerId);
                PeerConnection peerConnection2 = this.connection;
                if (answerCandidates != null) {
                    Iterator it2 = answerCandidates.iterator();
                    while (it2.hasNext()) {
                        peerConnection2.addIceCandidate((IceCandidate) it2.next());
                    }
                }
                // Queued candidates are applied before createAnswer is called. Empty
                // MediaConstraints are passed.
                peerConnection2.createAnswer(CacheSettings.createSdpObserver(engine, new SdpCallback(1, engine, peerId, peerConnection2), null, new SdpErrorHandler(engine, peerId, 0), 2), new MediaConstraints());
                return Unit.INSTANCE;
        }
    }
}
