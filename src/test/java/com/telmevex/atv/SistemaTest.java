/*
 * Exercises each method on telmevex/sistema, collecting every reply in order. A real APK is copied
 * into the cache dir, then checked for apkBuild and instalar, including the content URI the
 * install view receives. Paths that are missing or outside the cache are also checked. The test
 * also covers puedeInstalar, info, an unknown method and salir. A second test answers a
 * voice-recognition request through the activity-result path, then repeats the request with no
 * recognizer present.
 */
package com.telmevex.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SistemaTest {
    /** Las respuestas de "telmevex/sistema", en orden: el valor, "error" o "notImplemented". */
    static List<Object> llamar(MainActivity activity, String metodo, Map<String, Object> argumentos) {
        List<Object> respuestas = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod("telmevex/sistema",
                new MethodCall(metodo, argumentos), new MethodChannel.Result() {
                    public void success(Object r) { respuestas.add(r); }
                    public void error(String c, String m, Object d) { respuestas.add("error"); }
                    public void notImplemented() { respuestas.add("notImplemented"); }
                });
        return respuestas;
    }

    @Test
    public void cadaLlamadaTieneSuRespuesta() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File apk = new File(activity.getCacheDir(), "nueva.apk");
        // The file must sit under the cache dir, which is the root FileProvider serves from.
        Files.copy(Path.of("target/resources.ap_"), apk.toPath());

        // The test expects build 14 from the copied file and 0 for a missing path. Both are Long.
        assertEquals(List.of(14L), llamar(activity, "apkBuild", Map.of("path", apk.getPath())));
        assertEquals(List.of(0L), llamar(activity, "apkBuild", Map.of("path", "/no/existe.apk")));
        assertEquals(List.of(true), llamar(activity, "instalar", Map.of("path", apk.getPath())));
        Intent ver = Shadows.shadowOf(activity).getNextStartedActivity();
        // Removes "<root name>/nueva.apk", leaving the scheme and the FileProvider authority.
        assertEquals("content://com.telmevex.atv.fileprovider/", ver.getData().toString().replaceAll("[^/]+/nueva\\.apk$", ""));
        // A path outside the cache root must give false.
        assertEquals(List.of(false), llamar(activity, "instalar", Map.of("path", "/etc/passwd")));
        assertTrue(llamar(activity, "puedeInstalar", Map.of()).get(0) instanceof Boolean);
        Map<?, ?> info = (Map<?, ?>) llamar(activity, "info", Map.of()).get(0);
        // Here the build number is an Integer, while apkBuild gave a Long.
        assertEquals(14, info.get("build"));
        assertTrue(info.get("ligero") instanceof Boolean && info.get("ffmpeg") instanceof Boolean);
        assertEquals(List.of("notImplemented"), llamar(activity, "nada", Map.of()));
        // salir answers success(null) and finishes the activity.
        assertEquals(java.util.Collections.singletonList(null), llamar(activity, "salir", Map.of()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vozContestaConElTextoReconocido() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Object> respuesta = llamar(activity, "voz", Map.of());
        assertTrue(respuesta.isEmpty());
        Intent pedido = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        ArrayList<String> textos = new ArrayList<>(List.of("canal cinco"));
        // The extra key is the value of RecognizerIntent.EXTRA_RESULTS, and the first text becomes
        // "texto".
        Shadows.shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().putStringArrayListExtra("android.speech.extra.RESULTS", textos));
        assertEquals(List.of(Map.of("texto", "canal cinco")), respuesta);

        // Sin reconocedor de voz en el equipo, la respuesta es un error y no queda nada pendiente.
        Shadows.shadowOf(activity.getApplication()).checkActivities(true);
        Map<?, ?> sinVoz = (Map<?, ?>) llamar(activity, "voz", Map.of()).get(0);
        // The reply comes back at once, as a map with an "error" key.
        assertTrue(sinVoz.containsKey("error"));
    }
}
