package app.p2p;

/** Contadores de la sesión P2P: lo recibido de peers, lo enviado y lo bajado del origen. */
public final class TransferStats {
    public int sentCount;
    public long sentBytes;
    public int receivedCount;
    public long receivedBytes;
    public int lbPieces;
    public long lbBytes;
}
