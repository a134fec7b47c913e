/*
 * Stand-in for WebRTC's PeerConnectionFactory: makes the loopback-TCP PeerConnections of this
 * folder; there is no native library to load.
 */
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    public static void initialize(InitializationOptions options) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        // The configuration, ICE servers included, is ignored, and only loopback TCP is used.
        return new PeerConnection(observer);
    }

    public static class Builder {
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public static class InitializationOptions {
        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }
}
