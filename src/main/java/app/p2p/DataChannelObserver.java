/*
 * Handles traffic on one peer's data channel. Binary frames are chunks, passed with a key to
 * CacheSettings.onChunkReceived. Text frames are JSON control messages: requests are served from
 * local storage, notices go to EngineHost, "missing" replies complete pending requests, and
 * version messages fill peerVersions. State changes either hand an opened channel to the engine or
 * remove a closing one from P2PManager.openChannels.
 */
package app.p2p;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.flow.MutableStateFlow;

import org.json.JSONObject;
import org.webrtc.DataChannel;

public final class DataChannelObserver implements DataChannel.Observer {
    public final DataChannel channel;
    public final CacheSettings engine;
    public final String peerId;

    public DataChannelObserver(CacheSettings engine, String peerId, DataChannel dataChannel) {
        this.engine = engine;
        this.peerId = peerId;
        this.channel = dataChannel;
    }

    @Override
    public final void onBufferedAmountChange(long amount) {
    }

    @Override
    public final void onMessage(DataChannel.Buffer buffer) {
        Object segment;
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        CacheSettings cacheSettings = this.engine;
        String peerId = this.peerId;
        String tag = CacheSettings.TAG;
        if (buffer.binary) {
            ByteBuffer byteBuffer = buffer.data;
            // Copies all remaining bytes, which moves the buffer's position to its limit.
            byte[] data = new byte[byteBuffer.remaining()];
            byteBuffer.get(data);
            // Frames under 12 bytes, and flagged frames under 16, are dropped without a log.
            if (data.length >= 12) {
                // Bit alto a 0: trozo de segmento completo; a 1: trozo de una parte del segmento.
                if ((CacheSettings.readInt(0, data) & Integer.MIN_VALUE) == 0) {
                    // Whole-segment chunk: the ints at offsets 4 and 8 become onChunkReceived's
                    // first two arguments, the key is peerId:seq, and the payload is bytes 12
                    // onward. A 1012-byte frame therefore carries 1000 payload bytes.
                    cacheSettings.onChunkReceived(CacheSettings.readInt(4, data), CacheSettings.readInt(8, data), peerId + ":" + CacheSettings.readInt(0, data), ArraysKt.copyOfRange(data, 12, data.length));
                    return;
                }
                if (data.length >= 16) {
                    int length = data.length;
                    // Part chunk: masking with Integer.MAX_VALUE clears the flag bit to recover
                    // seq, the int at 4 joins the key, offsets 8 and 12 are passed on, and the
                    // payload starts at 16. A first int of 0x80000005 with 2 at offset 4 from peer
                    // "ab" gives key "ab:5:2".
                    cacheSettings.onChunkReceived(CacheSettings.readInt(8, data), CacheSettings.readInt(12, data), peerId + ":" + (Integer.MAX_VALUE & CacheSettings.readInt(0, data)) + ":" + CacheSettings.readInt(4, data), ArraysKt.copyOfRange(data, 16, length));
                    return;
                }
                return;
            }
            return;
        }
        ConcurrentHashMap pendingRequests = cacheSettings.pendingRequests;
        EngineHost host = cacheSettings.host;
        String text = Charsets.UTF_8.decode(buffer.data).toString();
        // Any exception here, including malformed JSON, is only logged, and the message is
        // otherwise ignored.
        try {
            JSONObject message = new JSONObject(text);
            String type = message.optString("type");
            if (Intrinsics.areEqual(type, Protocol.SEGMENT_REQUEST)) {
                int seq = message.optInt("seq");
                host.getClass();
                Fingerprint fingerprint = (Fingerprint) P2PManager.segmentFingerprints.get(seq);
                // The store is read only when a fingerprint for seq is known, using its sha256.
                // Otherwise segment stays null.
                if (fingerprint == null || (segment = P2PManager.segmentStore.read(seq, fingerprint.sha256)) == null) {
                    segment = null;
                }
                if (segment == null) {
                    cacheSettings.sendSegmentMissing(seq, peerId);
                    return;
                }
                // If trySend refuses, the peer still gets a segment-missing reply instead of
                // silence.
                if (cacheSettings.trySend(peerId, (byte[]) segment, new WholeSegmentResponder(cacheSettings, (byte[]) segment, seq))) {
                    int segmentLength = ((byte[]) segment).length;
                    // Stats count the whole segment length as one send.
                    P2PManager.stats.sentCount++;
                    TransferStats stats = P2PManager.stats;
                    stats.sentBytes += segmentLength;
                    P2PManager.totalSentBytes.addAndGet(segmentLength);
                    MutableStateFlow status = P2PManager.status;
                    Object expected;
                    P2pStatus current;
                    // Repeats until status.a accepts a copy, built from the value status.b
                    // returned, whose sentCount is one higher.
                    do {
                        expected = status.getValue();
                        current = (P2pStatus) expected;
                    } while (!status.compareAndSet(expected, P2pStatus.copy(current, false, null, null, 0, 0, 0, current.sentCount + 1, false, null, 0, 0.0d, null, null, 8127)));
                    Log.d("WebRtcEngine", "Seg " + seq + " enviado a " + StringsKt.take(peerId, 8) + " (" + ((byte[]) segment).length + "B en trozos)");
                    return;
                } else {
                    cacheSettings.sendSegmentMissing(seq, peerId);
                    return;
                }
            }
            if (Intrinsics.areEqual(type, Protocol.PART_REQUEST)) {
                // An absent seq or p defaults to -1, and the request is then dropped with no
                // reply.
                int seq = message.optInt("seq", -1);
                int part = message.optInt("p", -1);
                if (seq < 0 || part < 0) {
                    return;
                }
                host.getClass();
                byte[] partData = EngineHost.getPart(seq, part);
                if (partData == null) {
                    cacheSettings.sendPartMissing(peerId, seq, part);
                } else {
                    // A null part and a refused send both produce a part-missing reply.
                    if (!cacheSettings.trySend(peerId, partData, new SegmentResponder(cacheSettings, partData, seq, part))) {
                        cacheSettings.sendPartMissing(peerId, seq, part);
                        return;
                    }
                    // Each part served adds one to sentCount, just as a whole segment does.
                    P2PManager.stats.sentCount++;
                    TransferStats stats = P2PManager.stats;
                    stats.sentBytes += partData.length;
                    P2PManager.totalSentBytes.addAndGet(partData.length);
                    MutableStateFlow status = P2PManager.status;
                    Object expected;
                    P2pStatus current;
                    do {
                        expected = status.getValue();
                        current = (P2pStatus) expected;
                    } while (!status.compareAndSet(expected, P2pStatus.copy(current, false, null, null, 0, 0, 0, current.sentCount + 1, false, null, 0, 0.0d, null, null, 8127)));
                }
            } else if (Intrinsics.areEqual(type, Protocol.SEGMENT_NOTICE)) {
                // Notices are forwarded to EngineHost only when seq is present and not negative.
                int seq = message.optInt("seq", -1);
                if (seq < 0) {
                    return;
                }
                host.getClass();
                EngineHost.onSegmentNotice(seq, peerId);
            } else if (Intrinsics.areEqual(type, Protocol.PART_NOTICE)) {
                int seq = message.optInt("seq", -1);
                int part = message.optInt("p", -1);
                if (seq < 0 || part < 0) {
                    return;
                }
                host.getClass();
                EngineHost.onPartNotice(peerId, seq, part);
            } else if (Intrinsics.areEqual(type, Protocol.SEGMENT_MISSING)) {
                // The pending entry uses the same peerId:seq key as the chunks. Removing it first
                // means a repeated missing message finds nothing; the entry is handed an empty
                // byte array through L.
                Deferred pending = (Deferred) pendingRequests.remove(peerId + ":" + message.optInt("seq"));
                if (pending != null) {
                    ((CompletableDeferred) pending).complete(new byte[0]);
                }
            } else if (Intrinsics.areEqual(type, Protocol.PART_MISSING)) {
                // The part key is peerId:seq:p, matching the part chunk key. An absent value reads
                // as 0 here.
                Deferred pendingPart = (Deferred) pendingRequests.remove(peerId + ":" + message.optInt("seq") + ":" + message.optInt("p"));
                if (pendingPart != null) {
                    ((CompletableDeferred) pendingPart).complete(new byte[0]);
                }
            } else if (Intrinsics.areEqual(type, Protocol.VERSION)) {
                // A version message without v records version 1, which SendPermissionCheck
                // refuses.
                cacheSettings.peerVersions.put(peerId, Integer.valueOf(message.optInt("v", 1)));
            }
        } catch (Exception e) {
            Log.e("WebRtcEngine", "Error en mensaje DC: " + e.getMessage());
        }
    }

    @Override
    public final void onStateChange() {
        DataChannel.State state = this.channel.state();
        String tag = CacheSettings.TAG;
        String peerId = this.peerId;
        Log.d("WebRtcEngine", "DC[" + StringsKt.take(peerId, 8) + "] → " + state);
        CacheSettings cacheSettings = this.engine;
        if (state == DataChannel.State.OPEN) {
            cacheSettings.onChannelOpen(peerId);
            return;
        }
        // CLOSING and CLOSED both try the removal. Peers are refreshed only when remove reports a
        // change, so the second of the two states does nothing more.
        if (state == DataChannel.State.CLOSED || state == DataChannel.State.CLOSING) {
            cacheSettings.host.getClass();
            if (P2PManager.openChannels.remove(peerId)) {
                Log.d("P2PManager", "DataChannel CERRADO con ".concat(StringsKt.take(peerId, 8)));
                P2PManager.refreshPeers();
            }
        }
    }
}
