package app.p2p;

import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

/**
 * What one peer has told us: the whole segments it holds, and the parts it holds of others
 * (segment -> part numbers). Role "semilla" for a peer that takes segments from the origin.
 */
public final class CacheKey {
    public final String peerId;
    public final Set segments;
    public final Set peerIds;
    public final Set requestedSwarms;
    public final String role;
    public final long lastSeen;
    public final Map pieceMap;
    public final Map servedBy;
    public final Map requestedSegments;
    public final String details;

    public CacheKey(String peerId, Set segments, String role, long lastSeen, Map pieceMap) {
        this.peerId = peerId;
        this.segments = this.peerIds = this.requestedSwarms = segments;
        this.role = role;
        this.lastSeen = lastSeen;
        this.pieceMap = this.servedBy = this.requestedSegments = pieceMap;
        this.details = role + " · " + segments.size() + " seg";
    }

    public CacheKey(String peerId, Set segments, String role, long lastSeen, int unused, int mask) {
        this(peerId, segments, role, lastSeen, MapsKt.emptyMap());
    }

    /** Bit 1 of mask keeps the segments, bit 3 the time, bit 5 the parts; the rest always stay. */
    public static CacheKey copy(CacheKey key, Set segments, long lastSeen, Map pieceMap, int mask) {
        return new CacheKey(key.peerId, (mask & 2) != 0 ? key.segments : segments, key.role, (mask & 8) != 0 ? key.lastSeen : lastSeen, (mask & 32) != 0 ? key.pieceMap : pieceMap);
    }
}
