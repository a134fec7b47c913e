/*
 * Holds one immutable snapshot of the P2P session's state. Every field is final and set once by
 * the constructor, so any change means building a new object. That is usually done through copy,
 * which takes a full set of new values plus a bitmask and keeps the old value for each masked
 * field.
 */
package app.p2p;

/** Estado de la sesión P2P que se muestra y se manda al panel; se cambia con copy. */
public final class P2pStatus {
    public final boolean connected;
    public final P2pMode mode;
    public final String channel;
    public final int peers;
    public final int openPeers;
    public final int receivedCount;
    public final int sentCount;
    public final boolean sharing;
    public final String route;
    public final int originCount;
    public final double p2pRatio;
    public final String notice;
    public final String lastError;

    public P2pStatus(boolean connected, P2pMode mode, String channel, int peers, int openPeers, int receivedCount, int sentCount, boolean sharing, String route, int originCount, double p2pRatio, String notice, String lastError) {
        this.connected = connected;
        this.mode = mode;
        this.channel = channel;
        this.peers = peers;
        this.openPeers = openPeers;
        this.receivedCount = receivedCount;
        this.sentCount = sentCount;
        this.sharing = sharing;
        this.route = route;
        this.originCount = originCount;
        this.p2pRatio = p2pRatio;
        this.notice = notice;
        this.lastError = lastError;
    }

    /** Each set bit i of mask keeps field i of s instead of the given value. */
    public static P2pStatus copy(P2pStatus s, boolean connected, P2pMode mode, String channel, int peers, int openPeers, int receivedCount, int sentCount, boolean sharing, String route, int originCount, double p2pRatio, String notice, String lastError, int mask) {
        // With mask 1|8 = 9, connected and peers come from s and the other eleven fields take the
        // passed values. Bits from 8192 up have no effect. s is read only for masked fields, so
        // with mask 0 a null s does not throw.
        return new P2pStatus((mask & 1) != 0 ? s.connected : connected, (mask & 2) != 0 ? s.mode : mode, (mask & 4) != 0 ? s.channel : channel,
                (mask & 8) != 0 ? s.peers : peers, (mask & 16) != 0 ? s.openPeers : openPeers, (mask & 32) != 0 ? s.receivedCount : receivedCount,
                (mask & 64) != 0 ? s.sentCount : sentCount, (mask & 128) != 0 ? s.sharing : sharing, (mask & 256) != 0 ? s.route : route,
                (mask & 512) != 0 ? s.originCount : originCount, (mask & 1024) != 0 ? s.p2pRatio : p2pRatio, (mask & 2048) != 0 ? s.notice : notice,
                (mask & 4096) != 0 ? s.lastError : lastError);
    }
}
