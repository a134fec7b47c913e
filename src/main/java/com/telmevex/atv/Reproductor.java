/*
 * The native player on android.media.MediaPlayer, drawn on a SurfaceView inside the video frame
 * that MainActivity puts under the Flutter view. A live URL plays through the local HLS proxy of
 * P2pService. Every change goes to the events callback as a map with "evento" and "sesion", so the
 * Dart side can drop events of an older session. While a live channel plays, a watchdog looks at
 * the position every two seconds; when the picture stops advancing it raises a FreezeEvent.
 */
package com.telmevex.atv;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.p2p.CallbackAdapter;
import app.p2p.FreezeCounter;
import app.p2p.FreezeEvent;
import app.p2p.P2pService;
import app.p2p.SdpCallback;
import app.p2p.Telemetry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/** Reproductor nativo: una sesión a la vez, con eventos hacia Flutter. */
public final class Reproductor {
    /** Cada cuánto mira el vigilante la posición de un canal en vivo. */
    public static final long VIGILANCIA_MS = 2000;
    /** Tiempo sin avanzar tras el que la imagen se da por congelada. */
    public static final long CONGELADA_MS = 8000;
    private final MainActivity activity;
    private final FrameLayout raiz;
    private final FrameLayout video;
    private final Function1 eventos;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SurfaceView superficie;
    private final Runnable vigilante = this::vigilar;
    private MediaPlayer mp;
    private int sesion;
    private String url = "";
    private String canal = "";
    private boolean vivo;
    private int aspecto;
    private float[] rect = {0f, 0f, 1f, 1f};
    private long ultimaPosicion = -1;
    private long quietoMs;
    private FreezeCounter congelamientos = new FreezeCounter();

    public Reproductor(MainActivity activity, FrameLayout raiz, FrameLayout video, Function1 eventos) {
        this.activity = activity;
        this.raiz = raiz;
        this.video = video;
        this.eventos = eventos;
        superficie = new SurfaceView(activity);
        video.addView(superficie, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        superficie.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mp != null) mp.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mp != null) mp.setDisplay(null);
            }
        });
    }

    private void enviar(String evento, Object... pares) {
        Map<String, Object> mapa = new HashMap<>();
        mapa.put("evento", evento);
        mapa.put("sesion", sesion);
        for (int i = 0; i + 1 < pares.length; i += 2) {
            mapa.put((String) pares[i], pares[i + 1]);
        }
        eventos.invoke(mapa);
    }

    /** Plays url from desde ms; a live url goes through the P2P proxy and is watched for freezes. */
    public void reproducir(int sesion, String url, boolean vivo, long desde) {
        cerrarPlayer();
        this.sesion = sesion;
        this.url = url;
        this.vivo = vivo;
        congelamientos = new FreezeCounter();
        if (url.isEmpty()) {
            enviar("error", "mensaje", "No hay URL para reproducir");
            return;
        }
        String ruta = url.replaceAll("[?#].*", "");
        canal = ruta.substring(ruta.lastIndexOf('/') + 1).replaceAll("\\..*", "");
        MediaPlayer player = mp = new MediaPlayer();
        player.setOnPreparedListener(listo -> {
            if (desde > 0) listo.seekTo((int) desde);
            listo.start();
            colocar();
            enviar("listo", "dur", getDuracion(), "audios", pistas(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO), "textos", pistas(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
            enviar("reproduciendo");
            if (vivo) {
                ultimaPosicion = -1;
                main.postDelayed(vigilante, VIGILANCIA_MS);
            }
        });
        player.setOnCompletionListener(fin -> enviar("fin"));
        player.setOnErrorListener((fallido, what, extra) -> {
            enviar("error", "mensaje", resumirError(new IllegalStateException("MediaPlayer " + what + "/" + extra)));
            return true;
        });
        player.setOnInfoListener((info, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) enviar("cargando");
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) enviar("reproduciendo");
            return false;
        });
        player.setOnVideoSizeChangedListener((cambio, ancho, alto) -> colocar());
        try {
            if (superficie.getHolder().getSurface() != null && superficie.getHolder().getSurface().isValid()) {
                player.setDisplay(superficie.getHolder());
            }
            player.setDataSource(vivo ? P2pService.start(activity, url) : url);
            player.prepareAsync();
            enviar("cargando");
        } catch (Exception e) {
            cerrarPlayer();
            enviar("error", "mensaje", resumirError(e));
        }
    }

    private List<String> pistas(int tipo) {
        List<String> nombres = new ArrayList<>();
        for (MediaPlayer.TrackInfo pista : mp.getTrackInfo()) {
            if (pista.getTrackType() == tipo) nombres.add(pista.getLanguage());
        }
        return nombres;
    }

    /** Index in getTrackInfo of the n-th track of that type, or -1. */
    private int indicePista(int tipo, int n) {
        MediaPlayer.TrackInfo[] todas = mp.getTrackInfo();
        for (int i = 0; i < todas.length; i++) {
            if (todas[i].getTrackType() == tipo && n-- == 0) return i;
        }
        return -1;
    }

    public long getPosicion() {
        return mp == null ? 0L : mp.getCurrentPosition();
    }

    public long getDuracion() {
        return mp == null || vivo ? 0L : mp.getDuration();
    }

    public boolean getPausado() {
        return mp == null || !mp.isPlaying();
    }

    public void seguir() {
        if (mp != null) {
            mp.start();
            enviar("reproduciendo");
        }
    }

    public void pausar() {
        if (mp != null) {
            mp.pause();
            enviar("pausado");
        }
    }

    public void irA(long ms) {
        if (mp != null) mp.seekTo((int) ms);
    }

    public void cambiarVelocidad(float v) {
        if (mp != null) mp.setPlaybackParams(new PlaybackParams().setSpeed(v));
    }

    public void elegirAudio(int i) {
        int indice = mp == null ? -1 : indicePista(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, i);
        if (indice >= 0) mp.selectTrack(indice);
    }

    /** -1 turns the subtitles off. */
    public void elegirTexto(int i) {
        if (mp == null) return;
        int indice = indicePista(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, i);
        if (indice >= 0) {
            mp.selectTrack(indice);
        } else if (i < 0 && mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) >= 0) {
            mp.deselectTrack(mp.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
        }
    }

    /** 0 fits the picture in the frame, 1 stretches it to the frame, 2 fills the frame and crops. */
    public void cambiarAspecto(int m) {
        aspecto = m;
        colocar();
    }

    /** Places the video frame at the rect given as fractions of the root, once the root has a size. */
    public void ubicar(float x, float y, float w, float h) {
        rect = new float[]{x, y, w, h};
        raiz.post(new ReproductorTask(this, 1));
    }

    public static void colocarSiHayTamano(Reproductor rep) {
        if (rep.raiz.getWidth() > 0 && rep.raiz.getHeight() > 0) {
            rep.colocar();
        } else {
            rep.raiz.postDelayed(new ReproductorTask(rep, 1), 100);
        }
    }

    private void colocar() {
        int ancho = Math.round(rect[2] * raiz.getWidth());
        int alto = Math.round(rect[3] * raiz.getHeight());
        FrameLayout.LayoutParams marco = new FrameLayout.LayoutParams(ancho, alto);
        marco.leftMargin = Math.round(rect[0] * raiz.getWidth());
        marco.topMargin = Math.round(rect[1] * raiz.getHeight());
        video.setLayoutParams(marco);
        int vw = mp == null ? 0 : mp.getVideoWidth();
        int vh = mp == null ? 0 : mp.getVideoHeight();
        int sw = ancho;
        int sh = alto;
        if (aspecto != 1 && vw > 0 && vh > 0 && ancho > 0 && alto > 0) {
            float escala = aspecto == 2 ? Math.max(ancho / (float) vw, alto / (float) vh) : Math.min(ancho / (float) vw, alto / (float) vh);
            sw = Math.round(vw * escala);
            sh = Math.round(vh * escala);
        }
        superficie.setLayoutParams(new FrameLayout.LayoutParams(sw, sh, Gravity.CENTER));
    }

    private void vigilar() {
        if (mp == null || !vivo) return;
        long posicion = mp.getCurrentPosition();
        quietoMs = mp.isPlaying() && posicion == ultimaPosicion ? quietoMs + VIGILANCIA_MS : 0;
        ultimaPosicion = posicion;
        if (quietoMs >= CONGELADA_MS) {
            quietoMs = 0;
            new CallbackAdapter(5, this).invoke(new FreezeEvent(canal, posicion, CONGELADA_MS));
        }
        if (mp != null) main.postDelayed(vigilante, VIGILANCIA_MS);
    }

    /** Reloads the frozen channel and reports it; the panel's code comes back in a toast. */
    public static Unit alCongelarse(Reproductor rep, FreezeEvent ev) {
        FreezeCounter contador = rep.congelamientos;
        contador.count++;
        rep.enviar("congelado", "veces", contador.count);
        rep.reproducir(rep.sesion, rep.url, true, 0);
        rep.congelamientos = contador;
        try {
            JSONObject reporte = new JSONObject().put("tipo", "congelado").put("canal", ev.canal).put("veces", contador.count)
                    .put("posicion", ev.posicion).put("ms", ev.ms).put("estado", Telemetry.statusText());
            Telemetry.postReport(rep.activity.getApplicationContext(), "/api/app/fallo", reporte, new SdpCallback(contador, ev.canal, new CallbackAdapter(0, rep.activity)), Telemetry.retryDelays);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return Unit.INSTANCE;
    }

    private void cerrarPlayer() {
        main.removeCallbacks(vigilante);
        quietoMs = 0;
        MediaPlayer player = mp;
        mp = null;
        if (player != null) player.release();
    }

    public void detener() {
        boolean habia = mp != null;
        cerrarPlayer();
        if (habia) enviar("detenido");
    }

    /** Ends playback and the P2P session on the main thread; the instance can play again later. */
    public void liberar() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liberarDesdeHandler(this);
        } else {
            main.post(new ReproductorTask(this, 0));
        }
    }

    public static void liberarDesdeHandler(Reproductor rep) {
        rep.detener();
        P2pService.stop();
    }

    public static Throwable causaRaiz(Throwable error) {
        Throwable causa = error;
        while (causa.getCause() != null && causa.getCause() != causa) {
            causa = causa.getCause();
        }
        return causa;
    }

    /** Short Spanish text of an error for the events and the reports. */
    public static String resumirError(Throwable error) {
        Throwable causa = causaRaiz(error);
        String mensaje = causa.getMessage();
        return "Error al reproducir: " + causa.getClass().getSimpleName() + (mensaje == null || mensaje.isEmpty() ? "" : " (" + mensaje + ")");
    }
}
