/*
 * Checks that HlsProxy, on fixed port 8770, rewrites an origin's HLS playlist and relays its
 * segments. A com.sun HttpServer plays the origin: for paths ending in .m3u8 it returns a fixed
 * playlist, and for any other path it returns "segmento " plus that path, so each reply shows
 * which origin path was asked for. It records every User-Agent it receives. The test fetches
 * through the proxy in a fixed order: playlist, segment 10, segment 11, then an unknown path.
 * soltar needs origen to have been assigned.
 */
package app.p2p;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HlsProxyTest {
    private HttpServer origen;

    @After
    public void soltar() {
        // stop(0) does not wait for open exchanges to finish. P2PManager is static, and its
        // segmentUrls is filled during the test, so it is stopped together with the origin.
        origen.stop(0);
        P2PManager.stop();
    }

    /**
     * The request goes out only when getInputStream or getResponseCode is called, so callers
     * choose how to read the reply.
     */
    static HttpURLConnection abrir(String url, String agente) throws Exception {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setRequestProperty("User-Agent", agente);
        return conexion;
    }

    @Test
    public void reescribeLaListaSirveLosSegmentosYLoDemasEs404() throws Exception {
        List<String> agentes = new ArrayList<>();
        // Port 0 lets the system pick a free port, and base reads it back. Backlog 0 means the
        // system default.
        origen = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origen.createContext("/", intercambio -> {
            agentes.add(intercambio.getRequestHeaders().getFirst("User-Agent"));
            // The playlist starts at sequence 10 and holds a relative key URI, a relative segment
            // and an absolute segment on port 1. The test expects that last one to fail.
            byte[] cuerpo = (intercambio.getRequestURI().getPath().endsWith(".m3u8")
                    ? "#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:10\n#EXT-X-KEY:METHOD=AES-128,URI=\"clave.bin\"\n#EXTINF:2,\ns10.ts\n#EXTINF:2,\nhttp://127.0.0.1:1/s11.ts\n"
                    : "segmento " + intercambio.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(200, cuerpo.length);
            try (OutputStream out = intercambio.getResponseBody()) {
                out.write(cuerpo);
            }
        });
        origen.start();
        // base ends in "/", so relative entries resolve into /live/9/.
        String base = "http://127.0.0.1:" + origen.getAddress().getPort() + "/live/9/";
        HlsProxy proxy = new HlsProxy(8770);
        proxy.start();

        // The origin playlist URL goes URL-encoded in the url parameter, with channel c=9.
        HttpURLConnection lista = abrir("http://127.0.0.1:8770/hls.m3u8?c=9&url=" + URLEncoder.encode(base + "9.m3u8", "UTF-8"), "Tele/1.0");
        // Worked case: "clave.bin" resolved against base becomes base+"clave.bin". s10.ts is the
        // first segment after MEDIA-SEQUENCE:10, so it becomes n=10, and the absolute entry
        // becomes n=11.
        assertEquals("#EXTM3U\n#EXT-X-MEDIA-SEQUENCE:10\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + base + "clave.bin\"\n#EXTINF:2,\n"
                + "http://127.0.0.1:8770/seg?c=9&n=10\n#EXTINF:2,\nhttp://127.0.0.1:8770/seg?c=9&n=11\n",
                new String(lista.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The absolute segment URL is kept under its sequence number.
        assertEquals("http://127.0.0.1:1/s11.ts", P2PManager.segmentUrls.get(11));
        HttpURLConnection segmento = abrir("http://127.0.0.1:8770/seg?c=9&n=10", "Tele/1.0");
        assertEquals("segmento /live/9/s10.ts", new String(segmento.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // At this point the origin has had exactly two requests, the playlist and s10.ts. Both
        // carried the client's agent, and clave.bin was not fetched.
        assertEquals(List.of("Tele/1.0", "Tele/1.0"), agentes);
        // Segment 11 points at port 1, so the expected upstream failure is 502.
        assertEquals(502, abrir("http://127.0.0.1:8770/seg?c=9&n=11", "Tele/1.0").getResponseCode());
        // A path other than /hls.m3u8 and /seg gives 404.
        assertEquals(404, abrir("http://127.0.0.1:8770/otra", "Tele/1.0").getResponseCode());
    }
}
