/*
 * Entry for the app: settings filled by MainActivity, the lazies for clients, proxy and tracker,
 * and start/stop of the P2P session of a channel.
 */
package app.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import io.socket.client.Socket;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.webrtc.PeerConnectionFactory;

public final class P2pService {
    public static final P2pService instance = new P2pService();
    public static final P2pService statusStore = instance;
    public static final MutableStateFlow statusFlow = P2PManager.status;
    public static final PlaybackStats stats = new PlaybackStats();
    public static final Lazy baseClientLazy = LazyKt.lazy(new ClientFactory(3));
    public static final Lazy proxyLazy = LazyKt.lazy(new ClientFactory(1));
    public static final Lazy trackerLazy = LazyKt.lazy(new ClientFactory(6));
    public static String appVersion = "";
    public static int proxyPort = 8768;
    /** Canal de la sesión en curso. */
    public static volatile String currentUrl;
    public static volatile long bufferMs;
    /** Our peer id on the tracker. */
    public static volatile String trackerId;
    public static volatile Socket connection;
    public static volatile boolean stopped = true;
    private static Context context;
    public final MutableStateFlow j = P2PManager.status;

    /** The tracker URL set with -Dtelmevex.tracker, if any. */
    public static String configSource() {
        return System.getProperty("telmevex.tracker");
    }

    public static boolean isConnected() {
        Socket socket = connection;
        return socket != null && socket.connected();
    }

    public static String networkName() {
        NetworkInfo info = context == null ? null : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? "ninguna" : info.getTypeName();
    }

    /**
     * Starts the proxy and the channel's session; returns the proxy URL to play, or url itself
     * when the proxy cannot listen. The channel is the URL's last path part without extension.
     * -Dtelmevex.proxyPort moves the proxy, so two instances can run on one machine.
     */
    public static synchronized String start(Context ctx, String url) {
        context = ctx.getApplicationContext();
        proxyPort = Integer.getInteger("telmevex.proxyPort", proxyPort);
        String path = url.replaceAll("[?#].*", "");
        String canal = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*", "");
        try {
            ((HlsProxy) proxyLazy.getValue()).start();
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context).createInitializationOptions());
            Matcher user = Pattern.compile("^https?://[^/]+/(?:live/)?([^/]+)/[^/]+/\\d+\\.").matcher(path);
            Telemetry.sessionInfo = new Pair(user.find() ? user.group(1) : "", canal);
            currentUrl = canal;
            stopped = false;
            P2PManager.start(canal);
            return "http://127.0.0.1:" + proxyPort + "/hls.m3u8?c=" + URLEncoder.encode(canal, "UTF-8") + "&url=" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            Log.e("P2pService", "Proxy: " + e.getMessage());
            return url;
        }
    }

    public static synchronized void stop() {
        stopped = true;
        currentUrl = null;
        Telemetry.sessionInfo = null;
        P2PManager.stop();
    }
}
