package app.p2p;

import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Bytes by number: whole segments in P2PManager.segmentStore, or the parts of one segment while
 * it is being fetched. Holds at most max entries, dropping the lowest numbers first.
 */
public final class CacheLoader extends ConcurrentSkipListMap<Integer, byte[]> {
    public final int max;

    public CacheLoader(int max) {
        this.max = max;
    }

    /** True when the entry is new. */
    public boolean putPiece(int number, byte[] bytes) {
        boolean added = putIfAbsent(number, bytes) == null;
        while (size() > max) {
            pollFirstEntry();
        }
        return added;
    }

    /** The entry, only while its sha-256 is the one expected. */
    public byte[] read(int number, String sha256) {
        byte[] bytes = get(number);
        return bytes != null && P2PManager.digest(bytes).equals(sha256) ? bytes : null;
    }
}
