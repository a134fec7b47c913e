/*
 * Local HTTP proxy on 127.0.0.1:port. DispatchTask 0 accepts and DispatchTask 1 serves:
 * /hls.m3u8?c=&url= gives the origin playlist with each URI made to point here (playlists to
 * /hls.m3u8, segments to /seg?c=&n= numbered by media sequence), /seg gives the segment through
 * P2PManager.
 */
package app.p2p;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import kotlin.text.Regex;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves an HLS stream to the player from a loopback-only socket: start binds the server and hands
 * accepting to a DispatchTask thread, while servePlaylist and serveSegment produce the responses.
 * servePlaylist downloads the origin playlist, resolves tag URIs against the final origin URL and
 * passes every other line to a SegmentVerifier rewriter; proxyUrl turns a playlist URL into
 * another local /hls.m3u8 link and a segment URL into a numbered /seg link, recording the number
 * in P2PManager.segmentUrls. serveSegment then looks that number up through P2PManager.segment.
 * channel and nextSeq are shared state, changed only under the instance lock in servePlaylist.
 */
public final class HlsProxy {
    /** URI="..." inside a tag line (keys, maps, media). */
    public static final Regex regex = new Regex("URI=\"([^\"]+)\"");
    /**
     * Local port both for the listening socket and for every rewritten link.
     */
    public final int port;
    /**
     * Set only after the bind succeeds, so a start that throws leaves it false and can be retried.
     */
    public final AtomicBoolean running = new AtomicBoolean();
    public ServerSocket serverSocket;
    /** Channel of the playlist being rewritten, and the number its next segment gets. */
    private String channel = "";
    private int nextSeq;

    public HlsProxy(int port) {
        this.port = port;
    }

    /**
     * Synchronized together with the running check, so a second call while the proxy runs does
     * nothing; the socket accepts only loopback connections, with a backlog of 50.
     */
    public synchronized void start() throws IOException {
        if (!running.get()) {
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            running.set(true);
            new Thread(new DispatchTask(this, 0, Executors.newCachedThreadPool()), "HlsProxy").start();
        }
    }

    /**
     * Pairs without '=' or with an empty name are dropped, and a repeated name keeps its last
     * value; "c=a&url=x%2Fy&flag" gives {c=a, url=x/y}.
     */
    public static Map parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** line against the playlist's final URL (base), or the asked one when base is empty. */
    public static String resolve(String line, String base, String reference) {
        try {
            return URI.create(base.isEmpty() ? reference : base).resolve(line.trim()).toString();
        } catch (IllegalArgumentException e) {
            return line.trim();
        }
    }

    public String proxyUrl(String url, String userAgent) throws UnsupportedEncodingException {
        String local = "http://127.0.0.1:" + port;
        // Any URL containing ".m3u8" counts as a playlist and goes back through this proxy under
        // the current channel; everything else is a segment and takes the next number.
        if (url.contains(".m3u8")) {
            return local + "/hls.m3u8?c=" + URLEncoder.encode(channel, "UTF-8") + "&url=" + URLEncoder.encode(url, "UTF-8");
        }
        // After "#EXT-X-MEDIA-SEQUENCE:120", the first segment gets n=120 and the next one 121;
        // the last user agent given is the one P2PManager uses for origin downloads.
        int n = nextSeq++;
        P2PManager.segmentUrls.put(n, url);
        P2PManager.userAgent = userAgent;
        return local + "/seg?c=" + URLEncoder.encode(channel, "UTF-8") + "&n=" + n;
    }

    public void servePlaylist(String channelId, String url, OutputStream out, String userAgent) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (userAgent != null) {
            request.header("User-Agent", userAgent);
        }
        try (Response response = ((OkHttpClient) P2pService.baseClientLazy.getValue()).newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                // The origin's status code is passed back to the player with an empty body.
                new ResultMapper(1).invoke(response.code());
                respond(out, response.code(), "text/plain", new byte[0]);
                return;
            }
            // The URL after any redirects, so relative entries resolve against where the playlist
            // really came from.
            String base = response.request().url().toString();
            StringBuilder playlist = new StringBuilder();
            synchronized (this) {
                channel = channelId;
                // A playlist with no media-sequence tag numbers its segments from 0.
                nextSeq = 0;
                SegmentVerifier rewrite = new SegmentVerifier(this, base, url, userAgent, 0);
                for (String line : response.body().string().split("\r?\n")) {
                    if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                        // 22 is the length of "#EXT-X-MEDIA-SEQUENCE:"; the tag must precede the
                        // segment lines, because each later segment line takes nextSeq when it is
                        // rewritten.
                        nextSeq = Integer.parseInt(line.substring(22).trim());
                    }
                    Matcher uri = regex.toPattern().matcher(line);
                    // Tag lines with a URI attribute get it made absolute against the origin, so
                    // they are not routed through the proxy; all other lines, tags and blank ones
                    // included, go to the rewriter.
                    playlist.append(line.startsWith("#") && uri.find() ? line.replace(uri.group(1), resolve(uri.group(1), base, url)) : rewrite.invoke(line)).append('\n');
                }
            }
            respond(out, 200, "application/vnd.apple.mpegurl", playlist.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void serveSegment(String channelId, int n, OutputStream out) throws IOException, InterruptedException {
        // A negative number is answered with 502 straight away; otherwise this call may block
        // while peers and then the origin are tried.
        byte[] data = n < 0 ? null : P2PManager.segment(n);
        if (data == null) {
            P2pService.stats.lost++;
            respond(out, 502, "text/plain", "Segmento no disponible".getBytes(StandardCharsets.UTF_8));
        } else {
            respond(out, 200, "video/mp2t", data);
        }
    }

    public static void respond(OutputStream out, int code, String type, byte[] body) throws IOException {
        // Only 200 gets the text "OK"; Content-Length together with Connection: close tells the
        // player exactly where the body ends.
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }
}
