/*
 * Host program of the start command: runs MainActivity under Robolectric and plays the Dart side
 * from the console. Each stdin line is one call, "canal método {json}" (canal rep or sistema);
 * each answer and every event on "telmevex/eventos" is printed as a line. The main looper follows
 * real time, so the app's posted and delayed work runs as on a device. The device's decoder is
 * ffprobe: a URL it can read plays for the duration it finds (0 for a live stream).
 */
package host;

import android.os.Looper;

import com.telmevex.atv.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Consola {
    private static final String FIN = "\u0000fin";

    public static void main(String[] args) {
        boolean ok = new JUnitCore().run(Request.method(Consola.class, "anfitrion")).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void anfitrion() throws Exception {
        BlockingQueue<String> lineas = new LinkedBlockingQueue<>();
        Thread lector = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null; ) lineas.add(l);
            } catch (Exception ignored) {
            }
            lineas.add(FIN);
        });
        lector.setDaemon(true);
        lector.start();
        ShadowMediaPlayer.setMediaInfoProvider(Consola::medio);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.listen("telmevex/eventos", new EventChannel.EventSink() {
            public void success(Object event) { System.out.println("evento " + texto(event)); }
            public void error(String code, String message, Object details) { System.out.println("evento error " + code + " " + message); }
            public void endOfStream() { System.out.println("evento fin"); }
        });
        System.out.println("listo");
        long ultimo = Instant.now().toEpochMilli(), finEn = Long.MAX_VALUE;
        while (Instant.now().toEpochMilli() < finEn) {
            String linea = lineas.poll(20, TimeUnit.MILLISECONDS);
            if (FIN.equals(linea)) {
                finEn = Instant.now().toEpochMilli() + Long.getLong("consola.espera", 3000);
            } else if (linea != null && !linea.isBlank()) {
                llamar(messenger, linea.trim());
            }
            long ahora = Instant.now().toEpochMilli();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ahora - ultimo));
            ultimo = ahora;
        }
    }

    private static ShadowMediaPlayer.MediaInfo medio(DataSource fuente) {
        try {
            java.lang.reflect.Field campo = DataSource.class.getDeclaredField("dataSource");
            campo.setAccessible(true);
            String url = (String) campo.get(fuente);
            Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-extension_picky", "0", "-show_entries", "format=duration", "-of", "csv=p=0", url).start();
            String salida = new String(ffprobe.getInputStream().readAllBytes()).trim();
            if (ffprobe.waitFor() != 0 || salida.isEmpty()) return null;
            return new ShadowMediaPlayer.MediaInfo(salida.matches("[0-9.]+") ? (int) (Double.parseDouble(salida) * 1000) : 0, 200);
        } catch (Exception e) {
            return null;
        }
    }

    private static void llamar(BinaryMessenger messenger, String linea) throws Exception {
        String[] partes = linea.split("\\s+", 3);
        Object argumentos = partes.length > 2 ? valor(new JSONObject(partes[2])) : new HashMap<>();
        String canal = partes[0].contains("/") ? partes[0] : "telmevex/" + partes[0];
        String metodo = partes.length > 1 ? partes[1] : "";
        messenger.invokeMethod(canal, new MethodCall(metodo, argumentos), new MethodChannel.Result() {
            public void success(Object result) { System.out.println(metodo + " = " + texto(result)); }
            public void error(String code, String message, Object details) { System.out.println(metodo + " error " + code + " " + message); }
            public void notImplemented() { System.out.println(metodo + " notImplemented"); }
        });
    }

    /* JSON to the maps, lists and numbers that Flutter's codec hands to the native side. */
    private static Object valor(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject o = (JSONObject) json;
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                String clave = k.next();
                m.put(clave, valor(o.get(clave)));
            }
            return m;
        }
        if (json instanceof JSONArray) {
            JSONArray a = (JSONArray) json;
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(valor(a.get(i)));
            return l;
        }
        return json == JSONObject.NULL ? null : json;
    }

    private static String texto(Object valor) {
        if (valor instanceof Map) return new JSONObject((Map<?, ?>) valor).toString();
        if (valor instanceof List) return new JSONArray((List<?>) valor).toString();
        return String.valueOf(valor);
    }
}
