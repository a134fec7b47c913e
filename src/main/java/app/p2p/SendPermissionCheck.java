/*
 * Acts as a two-argument check on a peer key and a segment number. It returns true only when four
 * things hold: the engine records the peer at version 2 or higher, the peer has asked for this
 * channel or for this exact segment, and the per-peer-and-segment count and the per-peer count are
 * both below 2. The caller supplies both count maps, and this check only reads them.
 */
package app.p2p;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Decide si un segmento puede enviarse a un peer: el peer debe ser v2+, haber
 * pedido el canal o ese segmento, y los contadores del segmento y del peer
 * deben estar por debajo de 2.
 */
public final class SendPermissionCheck implements Function2 {
    public final CacheSettings engine;
    public final int channelId;
    public final HashMap seqCounts;
    public final ConcurrentHashMap peerCounts;

    public SendPermissionCheck(CacheSettings engine, int channelId, HashMap seqCounts, ConcurrentHashMap peerCounts) {
        this.engine = engine;
        this.channelId = channelId;
        this.seqCounts = seqCounts;
        this.peerCounts = peerCounts;
    }

    @Override
    public final Object invoke(Object peerArg, Object seqArg) {
        CacheKey cacheKey = (CacheKey) peerArg;
        Integer seq = (Integer) seqArg;
        int intValue = seq;
        String peerId = cacheKey.peerId;

        CacheSettings cacheSettings = this.engine;
        cacheSettings.getClass();
        Intrinsics.checkNotNullParameter(peerId, "peerId");
        Integer version = (Integer) cacheSettings.peerVersions.get(peerId);
        // A peer with no recorded version counts as version 1, so it is refused until a version
        // message arrives.
        int peerVersion = version != null ? version.intValue() : 1;

        if (peerVersion < 2) {
            return false;
        }

        // El peer debe haber pedido el canal completo o este segmento concreto.
        if (!cacheKey.requestedSwarms.contains(this.channelId)) {
            Set set = (Set) cacheKey.requestedSegments.get(this.channelId);
            // With no set for this channel, membership is tested against an empty set instead.
            if (!(set == null ? SetsKt.emptySet() : set).contains(seq)) {
                return false;
            }
        }

        // The key is peerId and seq joined by a colon, e.g. peer "ab" and seq 7 give "ab:7". A
        // count of 2 or more refuses the send.
        Integer seqCount = (Integer) seqCounts.get(peerId + ":" + intValue);
        if ((seqCount != null ? seqCount.intValue() : 0) >= 2) {
            return false;
        }
        Integer peerCount = (Integer) peerCounts.get(peerId);
        return (peerCount != null ? peerCount.intValue() : 0) < 2;
    }
}
