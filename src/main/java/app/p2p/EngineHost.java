/*
 * What the engine asks of the session: parts of the stored segments, and the notices peers send
 * about what they hold, kept as CacheKey records in P2PManager.peers.
 */
package app.p2p;

public final class EngineHost {
    /** Part p of a stored segment, or null when the segment or the part is not here. */
    public static byte[] getPart(int seq, int part) {
        Fingerprint fingerprint = (Fingerprint) P2PManager.segmentFingerprints.get(seq);
        byte[] data = fingerprint == null ? null : P2PManager.segmentStore.read(seq, fingerprint.sha256);
        int length = data == null ? 0 : new CacheStore(seq, data.length, null).pieceLength(part);
        return length > 0 ? java.util.Arrays.copyOfRange(data, part * CacheStore.PIECE, part * CacheStore.PIECE + length) : null;
    }

    public static void onSegmentNotice(int seq, String peerId) {
        P2PManager.peers.compute(peerId, new BiFunctionAdapter(new PeerSetUpdate(seq, peerId, System.currentTimeMillis()), 1));
        P2PManager.refreshPeers();
    }

    public static void onPartNotice(String peerId, int seq, int part) {
        P2PManager.peers.compute(peerId, new BiFunctionAdapter(new PeerMapUpdater(System.currentTimeMillis(), peerId, seq, part), 0));
    }
}
