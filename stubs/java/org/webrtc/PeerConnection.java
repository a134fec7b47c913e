/*
 * Stand-in for WebRTC's PeerConnection, carrying data channels over one TCP connection on
 * 127.0.0.1. The offerer listens once its offer is the local description and gives the port as a
 * host candidate; the answerer connects when that candidate is added after the offer. Frames are
 * [kind][length][bytes]: kind 0 text, 1 binary, 2 a channel opened with that label. Callbacks come
 * on one signalling thread, in order; messages on the connection's reading thread.
 */
package org.webrtc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {
    static final ExecutorService signaling = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "webrtc-signaling");
        thread.setDaemon(true);
        return thread;
    });
    private static final Pattern HOST = Pattern.compile(" 127\\.0\\.0\\.1 (\\d+) typ host");
    private final Observer observer;
    private final List<DataChannel> channels = new CopyOnWriteArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private ServerSocket server;
    private Socket socket;
    private DataOutputStream out;
    private volatile boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        // The Init argument is ignored. The peer learns of a channel only when the offerer accepts
        // the connection. So, unlike WebRTC, a channel made after that, or by the answerer, never
        // reaches the other side, and the answerer's own channels stay CONNECTING.
        DataChannel channel = new DataChannel(this, label);
        channels.add(channel);
        return channel;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        // The constraints are ignored, and the SDP is a fixed loopback template with no ICE
        // credentials or fingerprint.
        signaling.execute(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp())));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        signaling.execute(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp()));
            }
        });
    }

    private static String sdp() {
        return "v=0\r\no=- " + UUID.randomUUID().getMostSignificantBits() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=application 9 TCP webrtc-datachannel\r\nc=IN IP4 127.0.0.1\r\na=mid:0\r\n";
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        signaling.execute(() -> {
            localDescription = description;
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            if (description.type == SessionDescription.Type.OFFER && server == null) {
                listen();
            }
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        // Set at once, so a candidate that follows on the same thread finds it.
        remoteDescription = description;
        signaling.execute(() -> {
            sdpObserver.onSetSuccess();
            observer.onSignalingChange(description.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        });
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    private void listen() {
        try {
            server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            observer.onConnectionChange(PeerConnectionState.FAILED);
            return;
        }
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 tcp 2105524479 127.0.0.1 " + server.getLocalPort() + " typ host tcptype passive"));
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        new Thread(() -> {
            try (ServerSocket listening = server) {
                connected(listening.accept());
                for (DataChannel channel : channels) {
                    write(2, channel.label.getBytes(StandardCharsets.UTF_8));
                    channel.changeState(DataChannel.State.OPEN);
                }
            } catch (IOException e) {
                lost();
            }
        }, "webrtc-accept").start();
    }

    /** The offerer's host candidate: the answerer connects to it. */
    public boolean addIceCandidate(IceCandidate candidate) {
        // Unlike WebRTC, which takes any well-formed candidate, any candidate without the loopback
        // host pattern gives false here, and each match opens a further connection.
        Matcher host = HOST.matcher(candidate.sdp);
        if (!host.find()) {
            return false;
        }
        int port = Integer.parseInt(host.group(1));
        new Thread(() -> {
            try {
                connected(new Socket(InetAddress.getLoopbackAddress(), port));
            } catch (IOException e) {
                lost();
            }
        }, "webrtc-connect").start();
        return true;
    }

    private synchronized void connected(Socket connection) throws IOException {
        if (closed) {
            connection.close();
            return;
        }
        socket = connection;
        out = new DataOutputStream(connection.getOutputStream());
        DataInputStream in = new DataInputStream(connection.getInputStream());
        signaling.execute(() -> {
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            observer.onConnectionChange(PeerConnectionState.CONNECTED);
        });
        new Thread(() -> read(in), "webrtc-read").start();
    }

    private void read(DataInputStream in) {
        try {
            while (true) {
                int kind = in.read();
                if (kind < 0) {
                    break;
                }
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                if (kind == 2) {
                    DataChannel channel = new DataChannel(this, new String(bytes, StandardCharsets.UTF_8));
                    channel.state = DataChannel.State.OPEN;
                    channels.add(channel);
                    signaling.execute(() -> observer.onDataChannel(channel));
                } else if (!channels.isEmpty()) {
                    // Every text or binary message goes to the first channel in the list,
                    // whichever channel sent it, whereas WebRTC delivers each message to its own
                    // channel.
                    channels.get(0).deliver(new DataChannel.Buffer(ByteBuffer.wrap(bytes), kind == 1));
                }
            }
        } catch (IOException ignored) {
            // the other side went away
        }
        lost();
    }

    private void lost() {
        if (closed) {
            return;
        }
        for (DataChannel channel : channels) {
            channel.changeState(DataChannel.State.CLOSED);
        }
        signaling.execute(() -> {
            observer.onIceConnectionChange(IceConnectionState.FAILED);
            observer.onConnectionChange(PeerConnectionState.FAILED);
        });
    }

    synchronized boolean write(int kind, byte[] bytes) {
        try {
            if (out == null || closed) {
                return false;
            }
            out.write(kind);
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        closed = true;
        for (DataChannel channel : channels) {
            // Channels turn CLOSED without onStateChange, whereas WebRTC tells data channel
            // observers of the close.
            channel.state = DataChannel.State.CLOSED;
        }
        try {
            if (server != null) server.close();
            if (socket != null) socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public void dispose() {
        close();
    }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onConnectionChange(PeerConnectionState newState);
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = urls;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }
}
