/*
 * Receives PeerConnection events for one peer id. Connection, ICE and signalling states are
 * logged, and a FAILED or CLOSED connection asks the engine to close the peer. An incoming data
 * channel is stored, observed and set up through the engine. Each local ICE candidate is
 * serialized and emitted to the peer over the signalling socket. The remaining callbacks do
 * nothing.
 */
package app.p2p;

import android.util.Log;

import io.socket.client.Socket;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public final class PeerConnectionObserver implements PeerConnection.Observer {
    public final CacheSettings engine;
    public final String peerId;

    public PeerConnectionObserver(CacheSettings engine, String peerId) {
        this.engine = engine;
        this.peerId = peerId;
    }

    @Override
    public final void onAddStream(MediaStream mediaStream) {
    }

    @Override
    public final void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
    }

    @Override
    public final void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        CacheSettings cacheSettings = this.engine;
        String peerId = this.peerId;
        String tag = CacheSettings.TAG;
        Log.d("WebRtcEngine", "PC[" + peerId + "] state: " + newState);
        // Only FAILED and CLOSED tear the peer down; other states, DISCONNECTED included, are only
        // logged.
        if (newState == PeerConnection.PeerConnectionState.FAILED || newState == PeerConnection.PeerConnectionState.CLOSED) {
            try {
                // Errors from closePeer are logged and swallowed, so they do not propagate out of
                // this callback.
                cacheSettings.closePeer(peerId);
            } catch (Exception e) {
                Log.e("WebRtcEngine", "Error cerrando PC[" + peerId + "]: " + e.getMessage());
            }
        }
    }

    @Override
    public final void onDataChannel(DataChannel dataChannel) {
        Intrinsics.checkNotNullParameter(dataChannel, "dc");
        String tag = CacheSettings.TAG;
        String peerId = this.peerId;
        Log.d("WebRtcEngine", "DataChannel recibido de ".concat(StringsKt.take(peerId, 8)));
        CacheSettings cacheSettings = this.engine;
        // The channel is stored before its observer is registered, so it is already in
        // dataChannels when that observer can first fire.
        cacheSettings.dataChannels.put(peerId, dataChannel);
        dataChannel.registerObserver(new DataChannelObserver(cacheSettings, peerId, dataChannel));
        cacheSettings.setupDataChannel(peerId, dataChannel);
    }

    @Override
    public final void onIceCandidate(IceCandidate candidate) {
        try {
            Intrinsics.checkNotNullParameter(candidate, "candidate");
            EngineHost host = this.engine.host;
            JSONObject candidateJson = new JSONObject();
            // The candidate JSON keys are sdpMid, sdpMLineIndex and candidate, the last holding
            // the candidate's SDP line.
            candidateJson.put("sdpMid", candidate.sdpMid);
            candidateJson.put("sdpMLineIndex", candidate.sdpMLineIndex);
            candidateJson.put("candidate", candidate.sdp);
            host.getClass();
            String peerId = this.peerId;
            Intrinsics.checkNotNullParameter(peerId, "targetId");
            Socket socket = P2PManager.socket;
            // Without a socket the candidate is dropped; nothing here queues it for later.
            if (socket != null) {
                String event = Protocol.CANDIDATE_EVENT;
                Object[] args = new Object[1];
                JSONObject message = new JSONObject();
                message.put("targetPeerId", peerId);
                message.put("candidate", candidateJson);
                args[0] = message;
                socket.emit(event, args);
            }
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked; sneakyThrow never returns.
            throw sneakyThrow(e);
        }
    }

    @Override
    public final void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public final void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        String tag = CacheSettings.TAG;
        Log.d("WebRtcEngine", "PC[" + this.peerId + "] ICE conn: " + newState);
    }

    @Override
    public final void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public final void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        String tag = CacheSettings.TAG;
        Log.d("WebRtcEngine", "PC[" + this.peerId + "] ICE gather: " + newState);
    }

    @Override
    public final void onRemoveStream(MediaStream mediaStream) {
    }

    @Override
    public final void onRenegotiationNeeded() {
    }

    @Override
    public final void onSignalingChange(PeerConnection.SignalingState newState) {
        String tag = CacheSettings.TAG;
        Log.d("WebRtcEngine", "PC[" + this.peerId + "] signaling: " + newState);
    }

    // Relanza la excepción sin declararla, como hace el código Kotlin original.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the checked exception escape undeclared.
        throw (T) thrown;
    }
}
