/*
 * Builds the next CacheKey for one peer after it reports one piece of one segment. It starts from
 * the current entry, or a fresh one for the peer, and stamps it with this updater's timestamp. If
 * the segment is not in the entry's segments set, the piece is added to that segment's piece set.
 * The piece map is then capped at the 20 highest segment numbers.
 */
package app.p2p;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function2;

public final class PeerMapUpdater implements Function2 {
    public final String peerId;
    public final long timestamp;
    public final int segment;
    public final int piece;

    public PeerMapUpdater(long timestamp, String peerId, int segment, int piece) {
        this.peerId = peerId;
        this.timestamp = timestamp;
        this.segment = segment;
        this.piece = piece;
    }

    @Override
    public final Object invoke(Object key, Object current) {
        CacheKey cacheKey = (CacheKey) current;
        long timestamp = this.timestamp;
        Set pieces = SetsKt.emptySet();
        if (cacheKey == null) {
            // With no current entry, a new CacheKey is made for this peer with an empty set, the
            // string "ayudante" and this timestamp.
            cacheKey = new CacheKey(this.peerId, pieces, "ayudante", timestamp, 0, 48);
        }
        Map pieceMap = cacheKey.pieceMap;
        Set segments = cacheKey.segments;
        int segment = this.segment;
        // If the segment is already in segments, the piece is not recorded; only the timestamp is
        // passed to copy, with no new piece map.
        if (segments.contains(segment)) {
            return CacheKey.copy(cacheKey, null, timestamp, null, 55);
        }
        Integer segmentKey = segment;
        Set known = (Set) pieceMap.get(segment);
        if (known != null) {
            pieces = known;
        }
        Integer newPiece = piece;
        // The new set copies the known pieces in order and then adds the new one. Adding a piece
        // that is already there leaves the set as it was, though the map entry is still replaced.
        AbstractCollection collection = new LinkedHashSet<>(MapsKt.mapCapacity(pieces.size() + 1));
        collection.addAll(pieces);
        collection.add(newPiece);
        Pair entry = new Pair(segmentKey, collection);
        Map updated;
        if (pieceMap.isEmpty()) {
            updated = MapsKt.mapOf(entry);
        } else {
            LinkedHashMap copy = new LinkedHashMap<>(pieceMap);
            copy.put(segmentKey, collection);
            updated = copy;
        }
        // Only the 20 largest segment numbers survive, in their existing map order: with segments
        // 1 to 21, segment 1 is dropped.
        if (updated.size() > 20) {
            AbstractMap trimmed = new LinkedHashMap<>();
            for (Map.Entry mapEntry : (Set<Map.Entry>) updated.entrySet()) {
                int index = ((Number) mapEntry.getKey()).intValue();
                if (CollectionsKt.take(CollectionsKt.sortedDescending(updated.keySet()), 20).contains(index)) {
                    trimmed.put(mapEntry.getKey(), mapEntry.getValue());
                }
            }
            updated = trimmed;
        }
        return CacheKey.copy(cacheKey, null, timestamp, updated, 23);
    }
}
