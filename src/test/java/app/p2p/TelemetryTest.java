/*
 * Checks failure reports through the log the panel writes. Each line of panel.log is a JSON post
 * with "ruta" and "campos", and campos.data is itself a JSON string. The test sends three "fallo"
 * calls through telmevex/rep: two distinct URLs and a repeat of the first. It expects one report
 * per channel, with the path masked to /live/-/-/ and neither the secret path part nor the
 * password query left in it. The repeat must not produce a second report.
 */
package app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmevex.atv.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Los fallos llegan al panel stand-in (stubs/servers/panel.js), que los guarda en panel.log. */
@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {
    /**
     * A relative path, resolved against the working directory.
     */
    static final Path PANEL = Path.of("stubs/servers/panel.log");

    /** Los reportes del panel cuyo canal es `canal`, esperando hasta `ms` a que lleguen `n`. */
    public static List<JSONObject> reportes(String ruta, String canal, int n, long ms) throws Exception {
        long fin = Instant.now().toEpochMilli() + ms;
        while (true) {
            List<JSONObject> out = new ArrayList<>();
            for (String linea : Files.readAllLines(PANEL)) {
                JSONObject post = new JSONObject(linea);
                // data is a JSON string inside campos and needs a second parse.
                JSONObject data = new JSONObject(post.getJSONObject("campos").getString("data"));
                // optString gives "" when canal is missing, so such reports never match a channel.
                if (post.getString("ruta").equals(ruta) && data.optString("canal").equals(canal)) out.add(data);
            }
            if (out.size() >= n || Instant.now().toEpochMilli() > fin) return out;
            Thread.sleep(100);
        }
    }

    /**
     * error and notImplemented throw, so the test fails if the call is not accepted.
     */
    private static void fallo(MainActivity activity, String url) {
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod("telmevex/rep",
                new MethodCall("fallo", Map.of("tipo", "error_mpv", "url", url, "detalle", "no abre " + url + "?password=x")),
                new MethodChannel.Result() {
                    public void success(Object r) {}
                    public void error(String c, String m, Object d) { throw new AssertionError(m); }
                    public void notImplemented() { throw new AssertionError(); }
                });
    }

    @Test
    public void dosFallosLleganEnmascaradosYElRepetidoNo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Values from nanoTime keep these channels apart from earlier runs' lines in the shared
        // log. The test expects each report's canal to be the file name without its extension.
        String uno = String.valueOf(System.nanoTime()), dos = uno + "2";
        fallo(activity, "http://origen.test/live/juan/secreto/" + uno + ".ts");
        fallo(activity, "http://origen.test/live/juan/secreto/" + dos + ".m3u8");
        fallo(activity, "http://origen.test/live/juan/secreto/" + uno + ".ts");
        for (String canal : List.of(uno, dos)) {
            JSONObject data = reportes("/api/app/fallo", canal, 1, 5000).get(0);
            assertTrue(data.getString("detalle").contains("/live/-/-/"));
            assertFalse(data.getString("detalle").contains("secreto") || data.getString("detalle").contains("password=x"));
        }
        // Gives a report for the repeated failure time to arrive before a single pass demands two
        // and must still find one.
        Thread.sleep(500);
        assertEquals(1, reportes("/api/app/fallo", uno, 2, 0).size());
    }
}
