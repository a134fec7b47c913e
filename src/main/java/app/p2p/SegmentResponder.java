/*
 * Binds one part's bytes, segment number and part index. Given a data channel, it passes them to
 * CacheSettings.sendPart and returns that call's result. The engine argument is accepted but not
 * kept.
 */
package app.p2p;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.webrtc.DataChannel;

public final class SegmentResponder implements Function1 {
    public final byte[] data;
    public final int seq;
    public final int part;

    public SegmentResponder(CacheSettings engine, byte[] data, int seq, int part) {
        this.data = data;
        this.seq = seq;
        this.part = part;
    }

    @Override
    public final Object invoke(Object channelArg) {
        DataChannel dc = (DataChannel) channelArg;
        Intrinsics.checkNotNullParameter(dc, "dc");
        return CacheSettings.sendPart(dc, this.data, this.seq, this.part);
    }
}
