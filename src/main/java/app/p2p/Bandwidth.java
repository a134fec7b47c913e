package app.p2p;

/** Ancho de banda visto en la última bajada del origen. */
public final class Bandwidth {
    public static volatile long kbps;

    public static void sample(long bytes, long ms) {
        kbps = bytes * 8 / Math.max(1, ms);
    }

    /** kbit/s, o null si aún no se bajó nada. */
    public static Long estimate() {
        return kbps > 0 ? kbps : null;
    }
}
