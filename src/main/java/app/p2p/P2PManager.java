/*
 * The P2P session of one channel: the tracker socket, the engine, what each peer holds, the
 * segments kept here, and the status shown to the user. A segment the player asks for comes from
 * the store, else from an open peer that told us it has it, else from the origin; every segment
 * taken is announced to the open peers.
 */
package app.p2p;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one process-wide session in static state, so the instance holds nothing. start tears down
 * any earlier session with stop, creates a new engine and socket.io connection, routes offer,
 * answer and candidate events to the engine, and joins the room on each connect. segment serves
 * the player by trying, in order, the hash-checked store, open peers sorted by how busy they are,
 * and then the origin URL recorded by HlsProxy. Each segment obtained goes through keep, which
 * stores and fingerprints it, announces it while sharing and refreshes the status. Without a
 * running engine, segment goes straight to the origin.
 */
public final class P2PManager {
    public static final P2PManager INSTANCE = new P2PManager();

    /** Where a segment being fetched was asked. */
    public enum State { PEER, ORIGEN }

    /**
     * Turns each digest byte into the text that digest appends.
     */
    private static final ResultMapper HEX = new ResultMapper(3);
    /** Segment number -> peer asked for it, and how it is being fetched. */
    public static final ConcurrentHashMap assignments = new ConcurrentHashMap();
    public static final ConcurrentHashMap states = new ConcurrentHashMap();
    /** Requests in flight per peer, and tries per "peer:segment". */
    public static final ConcurrentHashMap peerCounts = new ConcurrentHashMap();
    /**
     * A plain HashMap, so every access synchronizes on the map itself.
     */
    public static final HashMap seqCounts = new HashMap();
    /** Peer id -> CacheKey with what it holds. */
    public static final ConcurrentHashMap peers = new ConcurrentHashMap();
    /** Segment number -> origin URL, filled by HlsProxy.proxyUrl. */
    public static final ConcurrentHashMap segmentUrls = new ConcurrentHashMap();
    /**
     * Holds 30 segments; storing a 31st drops the lowest number.
     */
    public static final CacheLoader segmentStore = new CacheLoader(30);
    public static final ConcurrentHashMap segmentFingerprints = new ConcurrentHashMap();
    public static final TransferStats stats = new TransferStats();
    public static final AtomicLong totalSentBytes = new AtomicLong();
    public static final MutableStateFlow status = StateFlowKt.MutableStateFlow(new P2pStatus(false, P2pMode.DIRECTO, "", 0, 0, 0, 0, false, "", 0, 0.0d, "", ""));
    public static final Set openChannels = ConcurrentHashMap.newKeySet();
    public static volatile Socket socket;
    public static volatile CacheSettings signaling;
    public static volatile String channel;
    public static volatile String userAgent;
    public static volatile String notice = "";

    /** Joins the channel's room on the tracker; the same channel again keeps the session. */
    public static synchronized void start(String canal) {
        // A null socket, after stop or after a bad tracker URL, lets the same channel start again.
        if (canal.equals(channel) && socket != null) {
            return;
        }
        stop();
        channel = canal;
        CacheSettings engine = signaling = new CacheSettings();
        try {
            IO.Options options = new IO.Options();
            // forceNew gives each session its own connection instead of a shared one.
            options.forceNew = true;
            Socket s = IO.socket((String) P2pService.trackerLazy.getValue(), options);
            // Runs on every connect event, reconnections included, so the room is joined again
            // each time.
            s.on(Socket.EVENT_CONNECT, args -> join(s, canal, engine));
            s.on(Socket.EVENT_DISCONNECT, args -> refreshPeers());
            s.on(Protocol.OFFER_EVENT, args -> engine.onOffer((JSONObject) args[0]));
            s.on(Protocol.ANSWER_EVENT, args -> engine.onAnswer((JSONObject) args[0]));
            s.on(Protocol.CANDIDATE_EVENT, args -> engine.onCandidate((JSONObject) args[0]));
            socket = P2pService.connection = s;
            s.connect();
        } catch (URISyntaxException e) {
            Log.e("P2PManager", "Tracker: " + e.getMessage());
        }
        refreshPeers();
    }

    /** The ack brings the TURN servers and the peers already in the room, to which we offer. */
    private static void join(Socket s, String canal, CacheSettings engine) {
        P2pService.trackerId = s.id();
        s.emit(Protocol.JOIN_EVENT, new Object[]{new JSONObject(Collections.singletonMap("canal", canal))}, args -> {
            new TurnAckHandler().call(args);
            // A missing or non-object ack, or one without "peers", leads to no offers.
            JSONArray list = args.length > 0 && args[0] instanceof JSONObject ? ((JSONObject) args[0]).optJSONArray("peers") : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                // Our own id is skipped; we offer only to the peers already listed, and those who
                // join later reach us through onOffer.
                if (!list.optString(i).equals(s.id())) {
                    engine.connectTo(list.optString(i));
                }
            }
            refreshPeers();
        });
    }

    public static synchronized void stop() {
        Socket s = socket;
        socket = P2pService.connection = null;
        if (s != null) {
            // Handlers come off before disconnecting, so the old socket's disconnect and signaling
            // events do not reach the new state.
            s.off();
            s.disconnect();
        }
        CacheSettings engine = signaling;
        signaling = null;
        if (engine != null) {
            // closePeer takes each peer out of peerConnections as the loop goes, and releases its
            // channel and connection on the engine's releaser thread.
            for (Object peerId : engine.peerConnections.keySet()) {
                engine.closePeer((String) peerId);
            }
        }
        channel = null;
        peers.clear();
        openChannels.clear();
        segmentUrls.clear();
        segmentStore.clear();
        segmentFingerprints.clear();
        synchronized (seqCounts) {
            seqCounts.clear();
        }
        refreshPeers();
    }

    /** Segment n, or null when neither peers nor the origin give it. */
    public static byte[] segment(int n) throws InterruptedException {
        // A missing fingerprint or a hash mismatch falls through to peers and the origin, just as
        // a missing entry does.
        Fingerprint fingerprint = (Fingerprint) segmentFingerprints.get(n);
        byte[] data = fingerprint == null ? null : segmentStore.read(n, fingerprint.sha256);
        if (data != null) {
            return data;
        }
        CacheSettings engine = signaling;
        if (engine != null) {
            // A snapshot, so peers that come or go during the loop do not disturb the sort or the
            // iteration.
            List<CacheKey> candidates = new ArrayList<>(peers.values());
            // The least busy peers are asked first.
            candidates.sort(Comparator.comparing(key -> (Integer) new CallbackAdapter(2, peerCounts).invoke(key)));
            for (CacheKey key : candidates) {
                // Skips peers with no open channel and any that SendPermissionCheck turns down for
                // n.
                if (!openChannels.contains(key.peerId) || !(Boolean) new SendPermissionCheck(engine, n, seqCounts, peerCounts).invoke(key, n)) {
                    continue;
                }
                synchronized (seqCounts) {
                    // The try is counted before the fetch, so a failed attempt still counts.
                    seqCounts.merge(key.peerId + ":" + n, 1, new IntSumSelector(1));
                }
                // Records who was asked and how, and one more request in flight for that peer.
                assignments.put(n, key.peerId);
                states.put(n, State.PEER);
                peerCounts.merge(key.peerId, 1, new IntSumSelector(0));
                // A one-entry loader that receives the bytes under n, or stays empty.
                CacheLoader loader = new CacheLoader(1);
                CacheEntryRemover remover = new CacheEntryRemover(engine, key, new CacheStore(n, 0, Collections.emptyList()), loader, n, assignments, states, peerCounts);
                // Blocks the player's thread until the CacheEntryRemover finishes.
                BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> remover.run((Continuation) k));
                // Null means the peer sent nothing usable, so the next candidate is tried.
                data = loader.get(n);
                if (data != null) {
                    if (Objects.equals(key.role, "semilla")) {
                        P2pService.stats.fromSeed++;
                    } else {
                        P2pService.stats.fromHelper++;
                    }
                    Log.d("P2PManager", "Seg " + n + " de " + describePeer(key.peerId));
                    // Bytes from a peer are stored and announced like origin bytes, so they can be
                    // passed on.
                    return keep(n, data);
                }
            }
        }
        // Reached when there is no engine, no candidate, or every candidate failed.
        return fromOrigin(n);
    }

    /** One fetch from a peer (run by CacheEntryRemover); the bytes go to loader under id. */
    public static void fetch(CacheSettings engine, CacheKey key, CacheStore store, CacheLoader loader, int id) throws InterruptedException {
        // Part -1 asks for the whole segment whose number is store.sequence.
        byte[] data = (byte[]) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, k) -> engine.fetchFromPeer(key.peerId, store.sequence, -1, new ContinuationImpl((Continuation) k) {
            @Override
            public Object invokeSuspend(Object result) {
                return result;
            }
        }));
        // An empty array means missing, no channel or timeout; putPiece is false for a number
        // already stored, so the counters grow once per entry.
        if (data.length > 0 && loader.putPiece(id, data)) {
            stats.receivedCount++;
            stats.receivedBytes += data.length;
        }
    }

    private static byte[] fromOrigin(int n) {
        String url = (String) segmentUrls.get(n);
        // With no URL (never proxied, or cleared by stop) no request is made.
        if (url == null) {
            return null;
        }
        // The ORIGEN state lasts only while downloading, since finally removes it on every path.
        states.put(n, State.ORIGEN);
        Request.Builder request = new Request.Builder().url(url);
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        long start = System.currentTimeMillis();
        try (Response response = ((OkHttpClient) P2pService.baseClientLazy.getValue()).newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                new ResultMapper(1).invoke(response.code());
                return null;
            }
            byte[] data = response.body().bytes();
            // 1,000,000 bytes in 2000 ms gives 1,000,000 × 8 / 2000 = 4000 kbit/s.
            Bandwidth.sample(data.length, System.currentTimeMillis() - start);
            P2pService.stats.fromOther++;
            // A successful download clears an earlier origin error notice.
            notice = "";
            return keep(n, data);
        } catch (Exception e) {
            Log.w("P2PManager", "Seg " + n + " del origen: " + e.getMessage());
            return null;
        } finally {
            states.remove(n);
        }
    }

    private static byte[] keep(int n, byte[] data) {
        // putPiece keeps an existing entry under n and may evict the lowest numbers.
        segmentStore.putPiece(n, data);
        segmentFingerprints.put(n, new Fingerprint(digest(data), data.length));
        // Drops fingerprints of evicted segments, so both maps cover the same numbers.
        segmentFingerprints.keySet().retainAll(segmentStore.keySet());
        CacheSettings engine = signaling;
        if (engine != null && isSharing()) {
            engine.announce(n, -1);
        }
        refreshPeers();
        return data;
    }

    public static String digest(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            // A SHA-256 digest has 32 bytes, each appended in turn.
            for (byte octet : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(HEX.invoke(octet));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String describePeer(String peerId) {
        CacheSettings engine = signaling;
        Object version = engine == null ? null : engine.peerVersions.get(peerId);
        // Shows the first 8 characters of the id, with version 1 when the peer has reported none.
        return StringsKt.take(peerId, 8) + " v" + (version == null ? 1 : version);
    }

    /** We share while the tracker session is up and some channel is open. */
    public static boolean isSharing() {
        // Also needs at least one open channel.
        return (Boolean) new ClientFactory(7).invoke() && !openChannels.isEmpty();
    }

    /** 403/410: the origin refuses the link; the user sees it in the status. */
    public static void onHttpError(int code) {
        // The notice stays until the next successful origin download clears it.
        notice = "El origen respondió " + code;
        refreshPeers();
    }

    /** Recomputes the status from the session; sentCount is kept as DataChannelObserver counts it. */
    public static void refreshPeers() {
        Socket s = socket;
        int open = openChannels.size();
        int fromPeers = stats.receivedCount;
        int fromOrigin = P2pService.stats.fromOther;
        // No channel gives DIRECTO, any open channel gives P2P, and otherwise CONECTANDO.
        P2pMode mode = channel == null ? P2pMode.DIRECTO : open > 0 ? P2pMode.P2P : P2pMode.CONECTANDO;
        String route = open > 0 ? "P2P · " + open + " peers · " + fromPeers + " recibidos · " + stats.sentCount + " enviados" : "";
        // 3 segments from peers and 1 from the origin give 3 / 4 = 0.75; with none yet, 0.
        double ratio = fromPeers + fromOrigin > 0 ? fromPeers / (double) (fromPeers + fromOrigin) : 0.0d;
        Object expected;
        // Retries until the new status replaces exactly the value it was computed against.
        do {
            expected = status.getValue();
        } while (!status.compareAndSet(expected, P2pStatus.copy((P2pStatus) expected, s != null && s.connected(), mode, channel == null ? "" : channel, peers.size(), open, fromPeers, 0, isSharing(), route, fromOrigin, ratio, notice, null, 4160)));
    }
}
