/*
 * Takes an SDP failure for one peer: logs it with the step that failed (by kind) and closes the
 * peer, so a later notice or offer can start over.
 */
package app.p2p;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class SdpErrorHandler implements Function1 {
    private static final String[] STEPS = {"crear answer", "crear offer", "poner remota", "poner local"};
    public final CacheSettings engine;
    public final String peerId;
    public final int kind;

    public SdpErrorHandler(CacheSettings engine, String peerId, int kind) {
        this.engine = engine;
        this.peerId = peerId;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object error) {
        Log.w("WebRtcEngine", "SDP (" + STEPS[kind] + ") con " + StringsKt.take(peerId, 8) + ": " + error);
        engine.closePeer(peerId);
        return Unit.INSTANCE;
    }
}
