package app.p2p;

/** De dónde salieron los segmentos que pidió el reproductor, y cómo fue la reproducción. */
public final class PlaybackStats {
    public int fromSeed;
    public int fromHelper;
    public int fromOther;
    public int lost;
    public int late;
    public int discarded;
    public long firstFrameMs;
    public int stalls;
    public long stallMs;
}
