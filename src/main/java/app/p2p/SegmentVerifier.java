/*
 * Holds two callbacks, selected by mode. Mode 0 rewrites one playlist line: blank lines and lines
 * starting with "#" come back unchanged, and any other line is resolved against the base and
 * reference and turned into a proxied URL for the given user agent. Any other mode reads the
 * listed pieces one after another from a response body, counts the bytes read, and checks each
 * piece against the store's expected hash. Matching pieces go to the loader and, when sharing, are
 * announced.
 */
package app.p2p;

import android.util.Log;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import okio.BufferedSource;

public final class SegmentVerifier implements Function1 {
    public final int mode;
    public final Object owner;
    public final Object data;
    public final Serializable extra;
    public final Object receiver;

    public SegmentVerifier(Object owner, Object data, Serializable extra, Object receiver, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = data;
        this.extra = extra;
        this.receiver = receiver;
    }

    @Override
    public final Object invoke(Object value) {
        try {
            switch (mode) {
                case 0: {
                    HlsProxy hlsProxy = (HlsProxy) owner;
                    String base = (String) data;
                    String reference = (String) extra;
                    String userAgent = (String) receiver;
                    // Leading spaces still count as content, so "  #x" is not blank and does not
                    // start with "#", and it is rewritten as a URL.
                    String line = (String) value;
                    return !StringsKt.isBlank(line) && !StringsKt.startsWith(line, "#", false)
                            ? hlsProxy.proxyUrl(HlsProxy.resolve(line, base, reference), userAgent)
                            : line;
                }
                default: {
                    List pieces = (List) owner;
                    CacheStore cacheStore = (CacheStore) data;
                    Ref.IntRef received = (Ref.IntRef) extra;
                    CacheLoader cacheLoader = (CacheLoader) receiver;
                    BufferedSource cuerpo = (BufferedSource) value;
                    // Pieces are read in list order from one body, each taking exactly
                    // pieceLength(piece) bytes, so the list order must match the order of the
                    // bytes in the body.
                    for (Number number : (List<Number>) pieces) {
                        int piece = number.intValue();
                        byte[] bytes = cuerpo.readByteArray(cacheStore.pieceLength(piece));
                        // Bytes are counted before verification, so a piece that fails its hash
                        // still adds to received.
                        received.element += bytes.length;
                        P2PManager instance = P2PManager.INSTANCE;
                        // The first mismatch ends the loop. Later pieces are neither read nor
                        // stored, while pieces already stored stay in the loader.
                        if (!Objects.equals(P2PManager.digest(bytes), cacheStore.hashes.get(piece))) {
                            Log.w("P2PManager",
                                    "Seg " + cacheStore.sequence + ": el LB dio un pedazo " + piece + " que no cuadra");
                            return Unit.INSTANCE;
                        }
                        // Stats and the announcement happen only when putPiece returns true; a
                        // piece it rejects is skipped silently and the loop continues.
                        if (cacheLoader.putPiece(piece, bytes)) {
                            P2PManager.stats.lbPieces++;
                            P2PManager.stats.lbBytes += (long) bytes.length;
                            if (P2PManager.isSharing()) {
                                CacheSettings signaling = P2PManager.signaling;
                                // With no signaling object, the stored piece is not announced, but
                                // the stats have already counted it.
                                if (signaling != null) {
                                    signaling.announce(cacheStore.sequence, piece);
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, including a checked one from reading the body, leaves invoke
            // unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
