/*
 * Turns SDP results and frozen-image reports into side effects, choosing by kind. Kind 0 takes a
 * created offer and kind 1 a created answer. Each sets it as the connection's local description,
 * then emits it to the target peer if P2PManager.socket is set, and logs it. Kind 2 logs a
 * frozen-image report with FreezeCounter.count and the channel value stored in peerId, then passes
 * the frame string on to the callback. Every branch returns Unit.INSTANCE.
 */
package app.p2p;

import android.util.Log;

import io.socket.client.Socket;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class SdpCallback implements Function1 {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final String peerId;

    /**
     * Constructor for kinds 0 and 1. Primary holds the PeerConnection and secondary the engine,
     * and invoke casts them back, so kind must be 0 or 1 here.
     */
    public SdpCallback(int kind, CacheSettings engine, String peerId, PeerConnection peerConnection) {
        this.kind = kind;
        this.primary = peerConnection;
        this.secondary = engine;
        this.peerId = peerId;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            switch (this.kind) {
                case 0:
                    PeerConnection peerConnection = (PeerConnection) this.primary;
                    CacheSettings engine = (CacheSettings) this.secondary;
                    SessionDescription sdp = (SessionDescription) arg;
                    Intrinsics.checkNotNullParameter(sdp, "sdp");
                    // The offer becomes the local description before it is signalled, with an
                    // SdpErrorHandler for this peer handed to the observer.
                    peerConnection.setLocalDescription(CacheSettings.createSdpObserver(engine, null, null, new SdpErrorHandler(engine, this.peerId, 3), 3), sdp);
                    Socket socket = P2PManager.socket;
                    // With no socket the offer is not sent anywhere, yet the log line below still
                    // reports it as sent.
                    if (socket != null) {
                        String event = Protocol.OFFER_EVENT;
                        Object[] args = new Object[1];
                        // Payload shape is {"targetPeerId": id, "offer": {"type": canonical type
                        // name, "sdp": description text}}.
                        JSONObject message = new JSONObject();
                        message.put("targetPeerId", this.peerId);
                        JSONObject offer = new JSONObject();
                        offer.put("type", sdp.type.canonicalForm());
                        offer.put("sdp", sdp.description);
                        message.put("offer", offer);
                        args[0] = message;
                        socket.emit(event, args);
                    }
                    Log.d("WebRtcEngine", "Offer enviado a ".concat(StringsKt.take(this.peerId, 8)));
                    return Unit.INSTANCE;
                case 1:
                    PeerConnection peerConnection2 = (PeerConnection) this.primary;
                    CacheSettings engine2 = (CacheSettings) this.secondary;
                    SessionDescription answer = (SessionDescription) arg;
                    Intrinsics.checkNotNullParameter(answer, "answer");
                    // Unlike the offer path, no error handler is given to this observer.
                    peerConnection2.setLocalDescription(CacheSettings.createSdpObserver(engine2, null, null, null, 7), answer);
                    Socket socket2 = P2PManager.socket;
                    if (socket2 != null) {
                        String event2 = Protocol.ANSWER_EVENT;
                        Object[] args2 = new Object[1];
                        JSONObject message2 = new JSONObject();
                        message2.put("targetPeerId", this.peerId);
                        // Same shape as the offer message, but under the key "answer".
                        JSONObject answerJson = new JSONObject();
                        answerJson.put("type", answer.type.canonicalForm());
                        answerJson.put("sdp", answer.description);
                        message2.put("answer", answerJson);
                        args2[0] = message2;
                        socket2.emit(event2, args2);
                    }
                    Log.d("WebRtcEngine", "Answer enviado a ".concat(StringsKt.take(this.peerId, 8)));
                    return Unit.INSTANCE;
                default:
                    FreezeCounter freezeCounter = (FreezeCounter) this.primary;
                    CallbackAdapter onResult = (CallbackAdapter) this.secondary;
                    String frame = (String) arg;
                    // A null frame is logged with the "no code" text but still reaches the
                    // callback as null.
                    Log.i("TelmevexP2P", "Registro de imagen congelada (" + freezeCounter.count + " veces, canal " + this.peerId + "): " + (frame == null ? "sin código" : frame));
                    onResult.invoke(frame);
                    return Unit.INSTANCE;
            }
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchanged; sneakyThrow never returns, and the
            // throw only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    /**
     * Constructor for kind 2: primary is the FreezeCounter, secondary the callback, and peerId
     * holds the channel value shown in the log.
     */
    public SdpCallback(FreezeCounter freezeCounter, String peerId, CallbackAdapter callbackAdapter) {
        this.kind = 2;
        this.primary = freezeCounter;
        this.peerId = peerId;
        this.secondary = callbackAdapter;
    }

    // Relanza la excepción sin declararla, como hace el código Kotlin original.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without a throws clause; no
        // RuntimeException is ever actually returned.
        throw (T) thrown;
    }
}
