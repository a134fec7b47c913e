/*
 * Binds a whole segment and its number; given a data channel, sends it in chunks through
 * CacheSettings.sendPart (part -1 = the whole segment).
 */
package app.p2p;

import kotlin.jvm.functions.Function1;

import org.webrtc.DataChannel;

public final class WholeSegmentResponder implements Function1 {
    public final byte[] data;
    public final int seq;

    public WholeSegmentResponder(CacheSettings engine, byte[] data, int seq) {
        this.data = data;
        this.seq = seq;
    }

    @Override
    public final Object invoke(Object channelArg) {
        return CacheSettings.sendPart((DataChannel) channelArg, this.data, this.seq, -1);
    }
}
