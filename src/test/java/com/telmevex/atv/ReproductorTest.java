/*
 * Holds helpers that the other activity tests reuse, plus two playback tests. escuchar gathers
 * events, rep makes a call on telmevex/rep, pasar advances the main looper, and nombres lists
 * event names. The first test plays an MP4 with known media info through play, pause, seek, speed,
 * resume and stop. It checks positions and the exact event order. The second test checks that an
 * empty URL and an unplayable one each give an "error" event.
 */
package com.telmevex.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReproductorTest {
    /**
     * Registered with ShadowMediaPlayer in the first test, so no real fetch is needed.
     */
    static final String MP4 = "http://127.0.0.1:9000/a.mp4";

    /** Los eventos que la actividad manda por "telmevex/eventos". */
    static List<Map<?, ?>> escuchar(MainActivity activity) {
        List<Map<?, ?>> eventos = new ArrayList<>();
        // Each event is cast to a Map, so an event of another type would throw here.
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().listen("telmevex/eventos", new EventChannel.EventSink() {
            public void success(Object e) { eventos.add((Map<?, ?>) e); }
            public void error(String c, String m, Object d) {}
            public void endOfStream() {}
        });
        return eventos;
    }

    /**
     * Returns the reply only if it came before invokeMethod returned. Otherwise it returns "sin
     * respuesta". An error gives "error", and notImplemented gives "notImplemented". The array
     * lets the callback store the reply.
     */
    public static Object rep(MainActivity activity, String metodo, Map<String, Object> argumentos) {
        Object[] respuesta = {"sin respuesta"};
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod("telmevex/rep",
                new MethodCall(metodo, argumentos), new MethodChannel.Result() {
                    public void success(Object r) { respuesta[0] = r; }
                    public void error(String c, String m, Object d) { respuesta[0] = "error"; }
                    public void notImplemented() { respuesta[0] = "notImplemented"; }
                });
        return respuesta[0];
    }

    /**
     * Runs the main looper's due tasks over simulated time, with no real waiting.
     */
    static void pasar(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static List<Object> nombres(List<Map<?, ?>> eventos) {
        List<Object> out = new ArrayList<>();
        // An event without "evento" adds null.
        for (Map<?, ?> e : eventos) out.add(e.get("evento"));
        return out;
    }

    @Test
    public void reproduceUnMp4YObedeceLosMandos() {
        // Duration 60000 ms with a preparation delay of 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP4), new ShadowMediaPlayer.MediaInfo(60000, 100));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Map<?, ?>> eventos = escuchar(activity);
        rep(activity, "play", Map.of("sesion", 7, "url", MP4, "vivo", false, "desde", 5000));
        pasar(1100);
        Map<?, ?> estado = (Map<?, ?>) rep(activity, "estado", Map.of());
        assertEquals(60000L, estado.get("dur"));
        assertEquals(false, estado.get("pausado"));
        long pos = (Long) estado.get("pos");
        // Worked case: 100 ms of preparation, then about 1000 ms of play from 5000, gives about
        // 6000. The bounds allow 100 ms either way.
        assertTrue("pos " + pos, pos >= 5900 && pos <= 6100);
        rep(activity, "pause", Map.of());
        assertEquals(true, ((Map<?, ?>) rep(activity, "estado", Map.of())).get("pausado"));
        rep(activity, "seek", Map.of("ms", 30000));
        rep(activity, "velocidad", Map.of("v", 2.0));
        rep(activity, "resume", Map.of());
        pasar(1000);
        pos = (Long) ((Map<?, ?>) rep(activity, "estado", Map.of())).get("pos");
        // After seeking to 30000 and one more second of play, the position must be at least 31000.
        // Only a lower bound is checked.
        assertTrue("pos " + pos, pos >= 31000);
        rep(activity, "stop", Map.of());
        assertEquals(0L, ((Map<?, ?>) rep(activity, "estado", Map.of())).get("pos"));
        // Seek and velocidad add no events to this list.
        assertEquals(List.of("cargando", "listo", "reproduciendo", "pausado", "reproduciendo", "detenido"), nombres(eventos));
        // Event 1 is "listo", which carries the session and the duration.
        assertEquals(7, eventos.get(1).get("sesion"));
        assertEquals(60000L, eventos.get(1).get("dur"));
    }

    @Test
    public void sinUrlOConUnaQueNoAbreDaUnEventoDeError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Map<?, ?>> eventos = escuchar(activity);
        // An empty URL is answered with success(null), not left unanswered, and it sends an error
        // event.
        assertEquals(null, rep(activity, "play", Map.of("sesion", 1, "url", "")));
        // No media info is registered for this URL.
        rep(activity, "play", Map.of("sesion", 2, "url", "http://127.0.0.1:9000/no.mp4"));
        pasar(500);
        assertEquals(List.of("error", "error"), nombres(eventos));
        assertTrue(String.valueOf(eventos.get(1).get("mensaje")).startsWith("Error al reproducir"));
    }
}
