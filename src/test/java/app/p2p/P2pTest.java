/*
 * Runs two peers on channel 77 and checks that the second one fills a segment from the first. The
 * first peer is a child JVM running host.Consola with proxy port 8769, driven by lines on its
 * stdin and read back from its stdout. Segments 0 to 4 are pulled through that peer, so it holds
 * them and not 5. This test's MainActivity is the second peer, on port 8768. Once it sees a peer
 * with at least five segments, segment 3 must arrive byte-identical. The received count must rise
 * by one while fromOther stays unchanged. Asking that peer for segment 5 must come back empty well
 * before the request timeout.
 */
package app.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmevex.atv.MainActivity;
import com.telmevex.atv.ReproductorTest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Dos equipos en el mismo canal: el primero es otro proceso (el anfitrión de consola, con su proxy
 * en 8769), el segundo esta prueba (proxy en 8768). Origen, tracker y servidores: stubs/servers.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pTest {
    /**
     * Channel 77 here matches c=77 and the 77_n.ts files compared below.
     */
    static final String VIVO = "http://127.0.0.1:9000/live/u/p/77.m3u8";
    private Process primero;

    @After
    public void soltar() {
        // The child is killed forcibly because Consola only exits after its stdin closes plus the
        // consola.espera wait.
        P2pService.stop();
        if (primero != null) primero.destroyForcibly();
    }

    static byte[] get(int puerto, String ruta) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + puerto + ruta).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Checks the condition first, then polls every 100 ms. The assertion fails only once the
     * deadline has passed, and its message shows the P2P status and peer count.
     */
    static void esperar(java.util.function.BooleanSupplier hecho, long ms) throws Exception {
        for (long fin = Instant.now().toEpochMilli() + ms; !hecho.getAsBoolean(); Thread.sleep(100)) {
            assertTrue("tiempo agotado: " + P2PManager.status.getValue() + " " + P2PManager.peers.size(), Instant.now().toEpochMilli() < fin);
        }
    }

    @Test
    public void elSegundoEquipoTomaSegmentosDelPrimeroPorElCanalDeDatos() throws Exception {
        String lista = "/hls.m3u8?c=77&url=" + URLEncoder.encode(VIVO, "UTF-8");
        // The child gets the same class path, so it runs the same app classes. redirectErrorStream
        // merges stderr so readLine sees all of its output.
        primero = new ProcessBuilder("java", "-Dtelmevex.proxyPort=8769", "-Drobolectric.usePreinstrumentedJars=false",
                "-cp", System.getProperty("java.class.path"), "host.Consola").redirectErrorStream(true).start();
        BufferedReader salida = new BufferedReader(new InputStreamReader(primero.getInputStream()));
        // A null line means the child ended before printing "listo", and the assertion stops the
        // loop.
        for (String l = salida.readLine(); !"listo".equals(l); l = salida.readLine()) assertTrue(l != null);
        // Consola reads "rep" as channel telmevex/rep, then the method, then a JSON argument
        // object.
        primero.getOutputStream().write(("rep play {\"sesion\":1,\"url\":\"" + VIVO + "\",\"vivo\":true}\n").getBytes());
        primero.getOutputStream().flush();
        // Consola prints "play = <result>" once the play call has been answered.
        for (String l = salida.readLine(); !l.startsWith("play ="); l = salida.readLine()) assertTrue(l != null);
        // El reproductor del primero pide la lista y los segmentos 0 a 4 por su proxy; el 5 no.
        get(8769, lista);
        // Each relayed segment must equal the file it was served from.
        for (int n = 0; n < 5; n++) {
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/servers/origen/live/u/p/77_" + n + ".ts")), get(8769, "/seg?c=77&n=" + n));
        }

        // Baselines are taken before the second peer starts, so the assertions below compare
        // deltas.
        int recibidos = P2PManager.stats.receivedCount, deOrigen = P2pService.stats.fromOther;
        // Duration 0, as Consola reports for a live stream.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(0, 100));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReproductorTest.rep(activity, "play", Map.of("sesion", 1, "url", VIVO, "vivo", true));
        get(8768, lista);
        // Waits up to 20 s for a known peer whose segments number five or more.
        esperar(() -> !P2PManager.peers.isEmpty() && ((CacheKey) P2PManager.peers.values().iterator().next()).segments.size() >= 5, 20000);
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/servers/origen/live/u/p/77_3.ts")), get(8768, "/seg?c=77&n=3"));
        // Exactly one more segment received, and fromOther unchanged.
        assertEquals(recibidos + 1, P2PManager.stats.receivedCount);
        assertEquals(deOrigen, P2pService.stats.fromOther);
        // Worked case: with 4 received before, the status text must contain "5 recibidos".
        assertTrue(Telemetry.statusText(), Telemetry.statusText().contains((recibidos + 1) + " recibidos"));

        // El 5 no lo tiene el primero: contesta que falta, sin esperar al vencimiento del pedido.
        CacheKey primer = (CacheKey) P2PManager.peers.values().iterator().next();
        CacheLoader recibido = new CacheLoader(1);
        long desde = Instant.now().toEpochMilli();
        // Asks the first peer directly for segment 5, which it never fetched.
        P2PManager.fetch(P2PManager.signaling, primer, new CacheStore(5, 0, Collections.emptyList()), recibido, 5);
        assertNull(recibido.get(5));
        // An empty result in under half of REQUEST_TIMEOUT_MS shows the peer answered, rather than
        // the request running out.
        assertTrue(Instant.now().toEpochMilli() - desde < CacheSettings.REQUEST_TIMEOUT_MS / 2);
    }

    @Test
    public void laParteDeUnSegmentoNuevoQuedaAunqueElVecinoYaTengaVeinte() {
        // Twenty-one part notices from peer "vecino", with sequences 1 to 21 and part 0.
        for (int seq = 1; seq <= 21; seq++) EngineHost.onPartNotice("vecino", seq, 0);
        // remove both reads the peer and drops it, so the peer does not remain in P2PManager.peers
        // after this test.
        assertTrue(((CacheKey) P2PManager.peers.remove("vecino")).pieceMap.containsKey(21));
    }
}
