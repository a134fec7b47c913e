/*
 * The WebRTC engine: one PeerConnection and one data channel per peer id. Offers, answers and
 * candidates go through the tracker socket (P2PManager.socket) with "targetPeerId"; the tracker
 * hands them on with "fromPeerId". On the channels, text frames are JSON messages (Protocol) and
 * binary frames are chunks: [seq, index, total] + bytes for a whole segment, [seq | 1 << 31, part,
 * index, total] + bytes for a part, each int big-endian.
 */
package app.p2p;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class CacheSettings {
    public static final String TAG = "WebRtcEngine";
    /** Bytes de segmento por trozo binario. */
    public static final int CHUNK = 16 * 1024;
    /** Un pedido sin respuesta en este tiempo se da por perdido. */
    public static final long REQUEST_TIMEOUT_MS = 8000;
    /** Closes peers and ends pending requests off the callers' threads. */
    private static final ScheduledExecutorService releaser = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(0));
    /** Made once, after P2pService.start has initialized WebRTC. */
    private static final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
    public final EngineHost host = new EngineHost();
    public final ConcurrentHashMap dataChannels = new ConcurrentHashMap();
    public final ConcurrentHashMap peerConnections = new ConcurrentHashMap();
    public final ConcurrentHashMap peerVersions = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingRequests = new ConcurrentHashMap();
    public final ConcurrentHashMap pendingCandidates = new ConcurrentHashMap();
    public final ConcurrentHashMap chunkBuffers = new ConcurrentHashMap();

    public static int readInt(int offset, byte[] data) {
        return ByteBuffer.wrap(data, offset, 4).getInt();
    }

    /** An SdpObserver that hands a created description, a set success and a failure to the given callbacks. */
    public static SdpObserver createSdpObserver(CacheSettings engine, Function1 onCreated, Function0 onSet, Function1 onError, int mask) {
        return new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription description) {
                if (onCreated != null) onCreated.invoke(description);
            }

            @Override
            public void onSetSuccess() {
                if (onSet != null) onSet.invoke();
            }

            @Override
            public void onCreateFailure(String error) {
                onSetFailure(error);
            }

            @Override
            public void onSetFailure(String error) {
                if (onError != null) onError.invoke(error);
                else Log.w(TAG, "SDP: " + error);
            }
        };
    }

    private PeerConnection connection(String peerId) {
        List<PeerConnection.IceServer> servers = new ArrayList<>();
        TurnCredentials turn = TurnCache.current;
        if (turn != null) {
            servers.add(PeerConnection.IceServer.builder(turn.urls).setUsername(turn.username).setPassword(turn.credential).createIceServer());
        }
        PeerConnection peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(servers), new PeerConnectionObserver(this, peerId));
        peerConnections.put(peerId, peerConnection);
        return peerConnection;
    }

    /** Opens a channel to a peer that was already in the room: data channel first, then the offer. */
    public void connectTo(String peerId) {
        PeerConnection peerConnection = connection(peerId);
        DataChannel dataChannel = peerConnection.createDataChannel("p2p", new DataChannel.Init());
        dataChannels.put(peerId, dataChannel);
        dataChannel.registerObserver(new DataChannelObserver(this, peerId, dataChannel));
        setupDataChannel(peerId, dataChannel);
        peerConnection.createOffer(createSdpObserver(this, new SdpCallback(0, this, peerId, peerConnection), null, new SdpErrorHandler(this, peerId, 1), 2), new MediaConstraints());
    }

    public void onOffer(JSONObject message) {
        String peerId = message.optString("fromPeerId");
        PeerConnection peerConnection = connection(peerId);
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, message.optJSONObject("offer").optString("sdp"));
        peerConnection.setRemoteDescription(createSdpObserver(this, null, new IceFlushTask(1, this, peerId, peerConnection), new SdpErrorHandler(this, peerId, 2), 1), offer);
    }

    public void onAnswer(JSONObject message) {
        String peerId = message.optString("fromPeerId");
        PeerConnection peerConnection = (PeerConnection) peerConnections.get(peerId);
        if (peerConnection != null) {
            SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, message.optJSONObject("answer").optString("sdp"));
            peerConnection.setRemoteDescription(createSdpObserver(this, null, new IceFlushTask(0, this, peerId, peerConnection), new SdpErrorHandler(this, peerId, 2), 1), answer);
        }
    }

    /** Candidates that come before the remote description wait in pendingCandidates for IceFlushTask. */
    public void onCandidate(JSONObject message) {
        String peerId = message.optString("fromPeerId");
        JSONObject json = message.optJSONObject("candidate");
        IceCandidate candidate = new IceCandidate(json.optString("sdpMid"), json.optInt("sdpMLineIndex"), json.optString("candidate"));
        PeerConnection peerConnection = (PeerConnection) peerConnections.get(peerId);
        if (peerConnection != null && peerConnection.getRemoteDescription() != null) {
            peerConnection.addIceCandidate(candidate);
        } else {
            ((List) pendingCandidates.computeIfAbsent(peerId, k -> new CopyOnWriteArrayList())).add(candidate);
        }
    }

    /** A channel that is already open when it is handed over gets no OPEN change, so it is opened here. */
    public void setupDataChannel(String peerId, DataChannel dataChannel) {
        if (dataChannel.state() == DataChannel.State.OPEN) {
            onChannelOpen(peerId);
        }
    }

    /** Tells the new peer our version and every segment we hold. */
    public void onChannelOpen(String peerId) {
        if (!P2PManager.openChannels.add(peerId)) {
            return;
        }
        Log.d(TAG, "DataChannel abierto con " + StringsKt.take(peerId, 8));
        sendText(peerId, "{\"type\":\"" + Protocol.VERSION + "\",\"v\":" + Protocol.CURRENT_VERSION + "}");
        for (Object seq : P2PManager.segmentStore.keySet()) {
            sendText(peerId, message(Protocol.SEGMENT_NOTICE, (Integer) seq, -1));
        }
        P2PManager.refreshPeers();
    }

    private static String message(String type, int seq, int part) {
        return "{\"type\":\"" + type + "\",\"seq\":" + seq + (part < 0 ? "" : ",\"p\":" + part) + "}";
    }

    private boolean sendText(String peerId, String text) {
        DataChannel dataChannel = (DataChannel) dataChannels.get(peerId);
        return dataChannel != null && dataChannel.state() == DataChannel.State.OPEN
                && dataChannel.send(new DataChannel.Buffer(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)), false));
    }

    /** Tells every open peer that we hold segment seq (part -1) or one part of it. */
    public void announce(int seq, int part) {
        for (Object peerId : P2PManager.openChannels) {
            sendText((String) peerId, message(part < 0 ? Protocol.SEGMENT_NOTICE : Protocol.PART_NOTICE, seq, part));
        }
    }

    public void sendSegmentMissing(int seq, String peerId) {
        sendText(peerId, message(Protocol.SEGMENT_MISSING, seq, -1));
    }

    public void sendPartMissing(String peerId, int seq, int part) {
        sendText(peerId, message(Protocol.PART_MISSING, seq, part));
    }

    /** Hands the peer's open channel to sender; false when there is none or sending fails. */
    public boolean trySend(String peerId, byte[] data, Function1 sender) {
        DataChannel dataChannel = (DataChannel) dataChannels.get(peerId);
        return dataChannel != null && dataChannel.state() == DataChannel.State.OPEN && Boolean.TRUE.equals(sender.invoke(dataChannel));
    }

    /** Sends data in chunks of CHUNK bytes: a whole segment when part is negative, else that part. */
    public static boolean sendPart(DataChannel dataChannel, byte[] data, int seq, int part) {
        int total = Math.max(1, (data.length + CHUNK - 1) / CHUNK);
        for (int index = 0; index < total; index++) {
            int from = index * CHUNK;
            int length = Math.min(CHUNK, data.length - from);
            ByteBuffer frame = ByteBuffer.allocate((part < 0 ? 12 : 16) + length);
            if (part < 0) {
                frame.putInt(seq);
            } else {
                frame.putInt(seq | Integer.MIN_VALUE).putInt(part);
            }
            frame.putInt(index).putInt(total).put(data, from, length).flip();
            if (!dataChannel.send(new DataChannel.Buffer(frame, true))) {
                return false;
            }
        }
        return true;
    }

    /** Puts one chunk in place; the last one completes the pending request with the whole bytes. */
    public void onChunkReceived(int index, int total, String key, byte[] payload) {
        if (total <= 0 || index < 0 || index >= total) {
            return;
        }
        ChunkBuffer buffer = (ChunkBuffer) chunkBuffers.computeIfAbsent(key, k -> new ChunkBuffer(total));
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        synchronized (buffer) {
            if (index >= buffer.size || buffer.chunks[index] != null) {
                return;
            }
            buffer.chunks[index] = payload;
            if (++buffer.filled < buffer.size) {
                return;
            }
            chunkBuffers.remove(key);
            for (byte[] chunk : buffer.chunks) {
                whole.write(chunk, 0, chunk.length);
            }
        }
        Object pending = pendingRequests.remove(key);
        if (pending != null) {
            ((CompletableDeferred) pending).complete(whole.toByteArray());
        }
    }

    private void expire(String key) {
        chunkBuffers.remove(key);
        Object pending = pendingRequests.remove(key);
        if (pending != null) {
            ((CompletableDeferred) pending).complete(new byte[0]);
        }
    }

    /**
     * Asks peerId for segment seq (part -1) or one part of it, and suspends until the bytes come;
     * an empty array means missing, no channel or no answer in time.
     */
    public final Object fetchFromPeer(String peerId, Integer seq, Integer part, ContinuationImpl completion) {
        EngineContinuation state;
        if (completion instanceof EngineContinuation && (((EngineContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            state = (EngineContinuation) completion;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new EngineContinuation(this, completion);
        }
        if (state.label == 0) {
            String key = peerId + ":" + seq + (part < 0 ? "" : ":" + part);
            CompletableDeferred pending = CompletableDeferredKt.CompletableDeferred((Job) null);
            pendingRequests.put(key, pending);
            if (!sendText(peerId, message(part < 0 ? Protocol.SEGMENT_REQUEST : Protocol.PART_REQUEST, seq, part))) {
                expire(key);
            }
            releaser.schedule(() -> expire(key), REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            state.peerId = key;
            state.callback = pending;
            state.timestamp = System.currentTimeMillis();
            state.label = 1;
            state.result = pending.await(state);
            if (state.result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return state.result;
            }
        }
        byte[] data = (byte[]) state.result;
        Log.d(TAG, "Pedido " + state.peerId + ": " + data.length + "B en " + (System.currentTimeMillis() - state.timestamp) + " ms");
        return data;
    }

    /** Forgets the peer and releases its channel and connection on the releaser thread. */
    public void closePeer(String peerId) {
        DataChannel dataChannel = (DataChannel) dataChannels.remove(peerId);
        PeerConnection peerConnection = (PeerConnection) peerConnections.remove(peerId);
        peerVersions.remove(peerId);
        pendingCandidates.remove(peerId);
        P2PManager.peers.remove(peerId);
        if (P2PManager.openChannels.remove(peerId)) {
            P2PManager.refreshPeers();
        }
        if (dataChannel != null || peerConnection != null) {
            releaser.execute(new DispatchTask(this, dataChannel, peerConnection));
        }
    }
}
