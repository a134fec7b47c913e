package app.p2p;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class PeerSetUpdate implements Function2 {
    public final String label;
    public final long startMs;
    public final int peerId;

    public PeerSetUpdate(int peerId, String label, long startMs) {
        this.label = label;
        this.startMs = startMs;
        this.peerId = peerId;
    }

    @Override
    public final Object invoke(Object who, Object value) {
        CacheKey old = (CacheKey) value;
        Intrinsics.checkNotNullParameter((String) who, "<unused var>");
        String label = this.label;
        long startMs = this.startMs;
        CacheKey base = old != null ? old : new CacheKey(label, SetsKt.emptySet(), "ayudante", startMs, 0, 48);
        Set peerIds = base.peerIds;
        Integer peer = Integer.valueOf(this.peerId);
        LinkedHashSet added = new LinkedHashSet<>(MapsKt.mapCapacity(peerIds.size() + 1));
        added.addAll(peerIds);
        added.add(peer);
        Set known = added;
        // Keep at most 60 peer ids
        if (known.size() > 60) known = CollectionsKt.toSet(CollectionsKt.take(CollectionsKt.sortedDescending(known), 60));
        Map serves = MapsKt.toMutableMap(base.servedBy);
        serves.remove(Integer.valueOf(this.peerId));
        int size = serves.size();
        if (size == 0) {
            serves = MapsKt.emptyMap();
        } else if (size == 1) {
            serves = MapsKt.toSingletonMap(serves);
        }
        return CacheKey.copy(base, known, startMs, serves, 21);
    }
}
