/* Stand-in for WebRTC's DataChannel: frames go over its PeerConnection's loopback TCP connection. */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    final PeerConnection connection;
    final String label;
    volatile State state = State.CONNECTING;
    private volatile Observer observer;
    /** Messages that come before an observer is registered wait here for it. */
    private final java.util.List<Buffer> waiting = new java.util.ArrayList<>();

    DataChannel(PeerConnection connection, String label) {
        this.connection = connection;
        this.label = label;
    }

    public String label() {
        return label;
    }

    public synchronized void registerObserver(Observer observer) {
        this.observer = observer;
        for (Buffer buffer : waiting) {
            observer.onMessage(buffer);
        }
        waiting.clear();
    }

    public State state() {
        return state;
    }

    void changeState(State newState) {
        if (state != newState) {
            state = newState;
            Observer current = observer;
            if (current != null) {
                current.onStateChange();
            }
        }
    }

    synchronized void deliver(Buffer buffer) {
        if (observer != null) {
            observer.onMessage(buffer);
        } else {
            waiting.add(buffer);
        }
    }

    public boolean send(Buffer buffer) {
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return state == State.OPEN && connection.write(buffer.binary ? 1 : 0, bytes);
    }

    /**
     * Only local state changes and nothing goes to the peer, whose channel stays open, unlike
     * WebRTC, where closing closes both ends.
     */
    public void close() {
        if (state == State.OPEN) {
            changeState(State.CLOSING);
        }
        changeState(State.CLOSED);
    }

    public void dispose() {
        // This only drops the observer. Unlike WebRTC, later calls still work instead of throwing
        // IllegalStateException.
        observer = null;
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }
}
