package app.p2p;

import java.util.List;

/** One segment cut into parts of PIECE bytes (the last one shorter), with the sha-256 of each. */
public final class CacheStore {
    public static final int PIECE = 64 * 1024;
    public final int sequence;
    public final int size;
    public final List hashes;

    public CacheStore(int sequence, int size, List hashes) {
        this.sequence = sequence;
        this.size = size;
        this.hashes = hashes;
    }

    public int pieceLength(int piece) {
        return Math.max(0, Math.min(PIECE, size - piece * PIECE));
    }
}
