package app.p2p;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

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
        CacheKey base = old != null ? old : new CacheKey(label, L1.v_2.j, "ayudante", startMs, 0, 48);
        Set peerIds = base.peerIds;
        Integer peer = Integer.valueOf(this.peerId);
        LinkedHashSet added = new LinkedHashSet<>(L1.w.Y(peerIds.size() + 1));
        added.addAll(peerIds);
        added.add(peer);
        Set known = added;
        // Keep at most 60 peer ids
        if (known.size() > 60) known = L1.k_2.y0(L1.k_2.t0(60, L1.k_2.q0(known)));
        Map serves = L1.w.e0(base.servedBy);
        serves.remove(Integer.valueOf(this.peerId));
        int size = serves.size();
        if (size == 0) {
            serves = L1.u_2.j;
        } else if (size == 1) {
            serves = L1.w.f0(serves);
        }
        return CacheKey.copy(base, known, startMs, serves, 21);
    }
}
