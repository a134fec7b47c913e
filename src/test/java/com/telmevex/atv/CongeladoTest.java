/*
 * Checks the reaction when a live picture freezes. ShadowMediaPlayer gives every source a one-hour
 * duration and a buffer underrun that starts at 1 s and never ends within the test. After 12 s of
 * looper time, the event list must contain "congelado" followed directly by "cargando". The panel
 * must have a "congelado" report with veces 1 for this channel. A toast must then show the panel's
 * numeric code.
 */
package com.telmevex.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.p2p.TelemetryTest;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CongeladoTest {
    @After
    public void soltar() {
        // The service is static, so it is stopped after the test.
        app.p2p.P2pService.stop();
    }

    @Test
    public void laImagenQuietaRecargaElCanalYAvisaConElCodigoDelPanel() throws Exception {
        // El vivo deja de avanzar al segundo y no vuelve: el buffer se queda vacío.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> {
            ShadowMediaPlayer.MediaInfo medio = new ShadowMediaPlayer.MediaInfo(3600000, 100);
            // The underrun starts 1000 ms in and lasts 3,000,000 ms, far beyond the 12 s passed
            // below, so playback never resumes.
            medio.scheduleBufferUnderrunAtOffset(1000, 3000000);
            return medio;
        });
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Map<?, ?>> eventos = ReproductorTest.escuchar(activity);
        // The channel is the nanoTime value modulo 1,000,000, used as the file name. Reports are
        // then matched to this run.
        String canal = String.valueOf(System.nanoTime() % 1000000);
        ReproductorTest.rep(activity, "play", Map.of("sesion", 3, "url", "http://127.0.0.1:9000/live/juan/clave/" + canal + ".m3u8", "vivo", true));
        ReproductorTest.pasar(12000);
        assertTrue(ReproductorTest.nombres(eventos).contains("congelado"));
        assertEquals("cargando", ReproductorTest.nombres(eventos).get(ReproductorTest.nombres(eventos).indexOf("congelado") + 1));

        JSONObject reporte = TelemetryTest.reportes("/api/app/fallo", canal, 1, 5000).get(0);
        assertEquals("congelado", reporte.getString("tipo"));
        // veces 1: this is the first freeze reported for the channel.
        assertEquals(1, reporte.getInt("veces"));
        // Advances the looper 100 ms and sleeps 100 ms of real time per round, for up to 5 s,
        // until a toast appears.
        for (long fin = Instant.now().toEpochMilli() + 5000; ShadowToast.getTextOfLatestToast() == null && Instant.now().toEpochMilli() < fin; ) {
            ReproductorTest.pasar(100);
            Thread.sleep(100);
        }
        // The text must end in "(código <digits>)."
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("La imagen se congeló otra vez .* \\(código \\d+\\)\\."));
    }
}
