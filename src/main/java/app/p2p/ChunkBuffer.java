/*
 * Holds a fixed number of chunk slots, each null until set, plus a count of filled slots.
 */
package app.p2p;

public final class ChunkBuffer {
    public int filled;
    public final int size;
    public final byte[][] chunks;

    public ChunkBuffer(int size) {
        this.size = size;
        chunks = new byte[size][];
    }
}
