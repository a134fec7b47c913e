/*
 * Connects the Flutter UI to a native player and to device services through one event channel and
 * two method channels. configureFlutterEngine stores the event listener's sink in a field and
 * registers "telmevex/rep" and "telmevex/sistema", each served by a ChannelHandler that calls back into
 * the static handlers here. onCreate fills P2pService and then builds the Reproductor over the
 * content FrameLayout. Player events reach Flutter through enviar, which hands work off to the
 * main Handler. Voice search is split in two steps: escucharVoz parks a MethodChannel.Result, and
 * onActivityResult completes it later.
 */
package com.telmevex.atv;

import app.p2p.CallbackAdapter;
import app.p2p.DispatchTask;
import app.p2p.P2pService;
import app.p2p.Telemetry;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/** Ventana delgada: el ciclo de vida y los canales de Flutter. */
public final class MainActivity extends FlutterActivity {

    /**
     * Holds only constructors; the activity's shared values live in instance fields and in
     * P2pService.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned at the end of onCreate, so channel calls that arrive while it is still null are
     * answered with null instead of reaching the player.
     */
    private Reproductor rep;
    private FrameLayout raiz;
    /**
     * Set by onListen and cleared by onCancel; while it is null, events passed to enviar or
     * sendToSink are dropped.
     */
    private EventChannel.EventSink sink;
    /**
     * Bound to the main looper so that work posted from other threads runs where the EventSink may
     * be used.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Writes the map straight to the sink with no thread check, so callers must already be on the
     * main thread.
     */
    public static void dispatchEvent(MainActivity mainActivity, Map map) {
        sendToSink(mainActivity, map);
    }

    /**
     * Gives 0 for a null path, an archive that cannot be parsed, a package name that fails the
     * check against getPackageName(), or any exception, so callers can read 0 as "no usable
     * build".
     */
    private final long apkBuild(String path) {
        try {
            PackageInfo archivePackageInfo;
            if (path == null) {
                archivePackageInfo = null;
            } else {
                archivePackageInfo = getPackageManager().getPackageArchiveInfo(path, 0);
            }
            if (archivePackageInfo != null && Intrinsics.areEqual(archivePackageInfo.packageName, getPackageName())) {
                // getLongVersionCode exists from API 28 and also carries the major version bits;
                // older devices only have the int versionCode.
                if (Build.VERSION.SDK_INT >= 28) {
                    return archivePackageInfo.getLongVersionCode();
                }
                return (long) archivePackageInfo.versionCode;
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Static bridge to the player-event lambda, which forwards the map through enviar.
     */
    public static Unit forwardPlayerEvent(MainActivity mainActivity, Map map) {
        return onCreate$lambda$1(mainActivity, map);
    }

    /**
     * Entry point that ChannelHandler uses for every kind other than 0.
     */
    public static void handleSystemCall(MainActivity mainActivity, MethodCall c, MethodChannel.Result res) {
        configureFlutterEngine$lambda$1(mainActivity, c, res);
    }

    /**
     * Serves "telmevex/sistema": each known method completes res exactly once, and a null or unknown
     * method name falls through to notImplemented.
     */
    private static final void configureFlutterEngine$lambda$1(MainActivity mainActivity, MethodCall c, MethodChannel.Result res) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(res, "res");
        String str = c.method;
        if (str != null) {
            switch (str) {
                case "salir":
                    // The player is released before finish() so it does not keep running while the
                    // activity closes.
                    Reproductor reproductor = mainActivity.rep;
                    if (reproductor != null) {
                        reproductor.liberar();
                    }
                    mainActivity.finish();
                    res.success(null);
                    return;
                case "voz":
                    // res is not answered here; escucharVoz either answers it at once on failure
                    // or leaves it for onActivityResult.
                    mainActivity.escucharVoz(res);
                    return;
                case "apkBuild":
                    res.success(mainActivity.apkBuild((String) c.argument("path")));
                    return;
                case "instalar":
                    // A missing path is passed on as an empty string, so instalar's own catch
                    // decides the boolean result.
                    String str2 = (String) c.argument("path");
                    if (str2 == null) {
                        str2 = "";
                    }
                    res.success(mainActivity.instalar(str2));
                    return;
                case "pedirPermiso":
                    try {
                        // true only means the per-app unknown-sources settings screen opened, not
                        // that the user granted the permission.
                        mainActivity.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName())));
                        res.success(true);
                    } catch (ActivityNotFoundException unused) {
                        res.success(false);
                    }
                    return;
                case "puedeInstalar":
                    // Before API 26 there is no per-app install permission, so the answer is true
                    // without asking; from 26 on, canRequestPackageInstalls decides.
                    res.success(Boolean.valueOf(Build.VERSION.SDK_INT < 26 || mainActivity.getPackageManager().canRequestPackageInstalls()));
                    return;
                case "info":
                    // "voz" goes through the cached hayVoz, and both "cache" and "cacheApk" report
                    // the same getCacheDir() path.
                    res.success(MapsKt.mapOf(new Pair("apk", "0.9.5"), new Pair("build", 14), new Pair("sdk", Integer.valueOf(Build.VERSION.SDK_INT)), new Pair("modelo", Build.MANUFACTURER + " " + Build.MODEL), new Pair("ligero", Equipo.INSTANCE.ligero(mainActivity)), new Pair("memoria", Equipo.INSTANCE.memoriaMb(mainActivity)), new Pair("ffmpeg", Equipo.INSTANCE.ffmpeg()), new Pair("voz", mainActivity.hayVoz()), new Pair("cache", mainActivity.getCacheDir().getPath()), new Pair("cacheApk", mainActivity.getCacheDir().getPath())));
                    return;
                default:
                    break;
            }
        }
        res.notImplemented();
    }

    /**
     * Entry point that ChannelHandler uses for kind 0.
     */
    public static void handleRepCall(MainActivity mainActivity, MethodCall c, MethodChannel.Result result) {
        configureFlutterEngine$lambda$0(mainActivity, c, result);
    }

    /**
     * Serves "telmevex/rep"; apart from "fallo", every method needs a live player and answers
     * success(null) even for commands that return nothing.
     */
    private static final void configureFlutterEngine$lambda$0(MainActivity mainActivity, MethodCall c, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(result, "res");
        // Los fallos se reportan aunque no haya reproductor.
        if (Intrinsics.areEqual(c.method, "fallo")) {
            Telemetry telemetry = Telemetry.instance;
            String str2 = (String) c.argument("tipo");
            if (str2 == null) {
                str2 = "error_mpv";
            }
            String str4 = (String) c.argument("url");
            if (str4 == null) {
                str4 = "";
            }
            // For a local URL the channel is the stored P2pService.currentUrl; otherwise it comes
            // from liveUrlPattern, then from the fallback regex, then from the URL text up to '?'.
            String canal;
            if (Telemetry.isLocalUrl(str4)) {
                P2pService appSettings = P2pService.instance;
                canal = P2pService.currentUrl;
                if (canal == null) {
                    canal = "";
                }
            } else {
                MatchResult matchResultB = Telemetry.liveUrlPattern.matchEntire(StringsKt.trim((CharSequence) str4).toString());
                if (matchResultB != null) {
                    canal = matchResultB.getGroupValues().get(4);
                } else {
                    // The regex captures the kind and the segment after two more path parts and
                    // stops at '?' or '#'; for ".../movie/u/p/123.mkv?x" the captures are "movie"
                    // and "123.mkv", joined as "movie/123.mkv".
                    MatchResult matchResultA = new Regex("/(live|movie|series)/[^/]+/[^/]+/([^/?#]+)").find(str4, 0);
                    if (matchResultA != null) {
                        canal = matchResultA.getGroupValues().get(1) + "/" + matchResultA.getGroupValues().get(2);
                    } else {
                        String strV0 = StringsKt.substringBefore(str4, '?', str4);
                        canal = StringsKt.substringAfterLast(strV0, '/', strV0);
                    }
                }
            }
            String str6 = (String) c.argument("detalle");
            String str5 = str6 != null ? str6 : "";
            // The extras pass the raw "vivo", "probadoMpv" and "preferencia" arguments through
            // unchanged, so they may be null.
            Telemetry.logFailure(mainActivity, str2, canal, str5, MapsKt.mapOf(new Pair("motor", "mpv"), new Pair("vivo", c.argument("vivo")), new Pair("probadoMpv", c.argument("probadoMpv")), new Pair("preferencia", c.argument("preferencia"))));
            result.success(null);
            return;
        }
        // Without a player, commands succeed with null so the Dart side sees no error and no
        // notImplemented.
        Reproductor reproductor = mainActivity.rep;
        if (reproductor == null) {
            result.success(null);
            return;
        }
        String str = c.method;
        if (str != null) {
            switch (str) {
                case "estado":
                    // A snapshot of position, duration and pause state read from the player at the
                    // moment of the call.
                    result.success(MapsKt.mapOf(new Pair("pos", reproductor.getPosicion()), new Pair("dur", reproductor.getDuracion()), new Pair("pausado", reproductor.getPausado())));
                    return;
                case "resume":
                    reproductor.seguir();
                    result.success(null);
                    return;
                case "aspecto": {
                    Integer modo = (Integer) c.argument("m");
                    reproductor.cambiarAspecto(modo != null ? modo.intValue() : 0);
                    result.success(null);
                    return;
                }
                case "play": {
                    Integer sesion = (Integer) c.argument("sesion");
                    String url = (String) c.argument("url");
                    Boolean vivo = (Boolean) c.argument("vivo");
                    // Read as Number because Dart integers arrive as Integer or Long depending on
                    // their size; longValue() handles both.
                    Number desde = (Number) c.argument("desde");
                    // Missing arguments fall back to session 0, an empty URL, not live and start
                    // position 0.
                    reproductor.reproducir(sesion != null ? sesion.intValue() : 0, url == null ? "" : url, vivo != null && vivo.booleanValue(), desde != null ? desde.longValue() : 0L);
                    result.success(null);
                    return;
                }
                case "rect": {
                    Number x = (Number) c.argument("x");
                    // Coordinates are read as Number so both Dart ints and doubles work; a missing
                    // rect defaults to origin 0,0 with size 1 by 1.
                    float left = x != null ? x.floatValue() : 0f;
                    Number y = (Number) c.argument("y");
                    float top = y != null ? y.floatValue() : 0f;
                    Number w = (Number) c.argument("w");
                    float width = w != null ? w.floatValue() : 1f;
                    Number h = (Number) c.argument("h");
                    reproductor.ubicar(left, top, width, h != null ? h.floatValue() : 1f);
                    result.success(null);
                    return;
                }
                case "seek": {
                    Number ms = (Number) c.argument("ms");
                    reproductor.irA(ms != null ? ms.longValue() : 0L);
                    result.success(null);
                    return;
                }
                case "stop":
                    reproductor.detener();
                    result.success(null);
                    return;
                case "audio": {
                    Integer pista = (Integer) c.argument("i");
                    reproductor.elegirAudio(pista != null ? pista.intValue() : 0);
                    result.success(null);
                    return;
                }
                case "pause":
                    reproductor.pausar();
                    result.success(null);
                    return;
                case "texto": {
                    Integer pista = (Integer) c.argument("i");
                    // Unlike "audio", which defaults to track 0, a missing text track index
                    // defaults to -1.
                    reproductor.elegirTexto(pista != null ? pista.intValue() : -1);
                    result.success(null);
                    return;
                }
                case "liberar":
                    reproductor.liberar();
                    result.success(null);
                    return;
                case "velocidad": {
                    Number v = (Number) c.argument("v");
                    // A missing speed defaults to 1.
                    reproductor.cambiarVelocidad(v != null ? v.floatValue() : 1f);
                    result.success(null);
                    return;
                }
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    /**
     * Compares Looper.myLooper() with the main looper; on the matching branch the map goes
     * straight to the sink, otherwise it is posted to the main Handler inside a DispatchTask,
     * because an EventSink must be used on the platform thread.
     */
    private final void enviar(Map<String, ? extends Object> map) {
        if (Intrinsics.areEqual(android.os.Looper.myLooper(), android.os.Looper.getMainLooper())) {
            EventChannel.EventSink eventSink = this.sink;
            if (eventSink != null) {
                eventSink.success(map);
                return;
            }
            return;
        }
        main.post(new DispatchTask(this, 13, map));
    }

    /**
     * Same delivery as enviar's direct branch, with no thread check.
     */
    private static final void sendToSink(MainActivity mainActivity, Map map) {
        EventChannel.EventSink eventSink = mainActivity.sink;
        if (eventSink != null) {
            eventSink.success(map);
        }
    }

    /**
     * Both escucharVoz and onActivityResult use the literal 41, which must stay equal to this
     * value.
     */
    private static final int PEDIDO_VOZ = 41;
    /**
     * At most one voice request is outstanding; the Result is held here until onActivityResult
     * answers it.
     */
    private MethodChannel.Result vozPendiente;
    /**
     * Cache for hayVoz; null means the device has not been queried yet.
     */
    private Boolean voz;

    private final void escucharVoz(MethodChannel.Result result) {
        // An earlier pending request is answered with "cancelado" before it is replaced, so no
        // Result is left without an answer.
        MethodChannel.Result result2 = this.vozPendiente;
        if (result2 != null) {
            result2.success(MapsKt.mapOf(new Pair("error", "cancelado")));
        }
        this.vozPendiente = result;
        try {
            startActivityForResult(intentVoz(), 41);
        } catch (ActivityNotFoundException unused) {
            // Cleared so that a later onActivityResult cannot answer this same Result a second
            // time.
            this.vozPendiente = null;
            result.success(MapsKt.mapOf(new Pair("error", "Este equipo no tiene búsqueda por voz")));
        }
    }

    /**
     * The first call queries the package manager and caches the outcome, including false when the
     * query throws, so later calls never query again.
     */
    private final boolean hayVoz() {
        Boolean bool = this.voz;
        if (bool != null) {
            return bool;
        }
        boolean z = false;
        try {
            Collection collectionQueryIntentActivities = getPackageManager().queryIntentActivities(intentVoz(), 0);
            Intrinsics.checkNotNullExpressionValue(collectionQueryIntentActivities, "queryIntentActivities(...)");
            z = !collectionQueryIntentActivities.isEmpty();
        } catch (Throwable unused) {
        }
        this.voz = Boolean.valueOf(z);
        return z;
    }

    private final boolean instalar(String path) {
        try {
            // The authority must match a FileProvider declared for this package with
            // ".fileprovider" appended; a bad path or a failed launch makes the method return
            // false.
            Uri uriD = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
            startActivity(new Intent("android.intent.action.VIEW").setDataAndType(uriD, "application/vnd.android.package-archive").addFlags(268435457));
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    private final Intent intentVoz() {
        // Asks for free-form Spanish (es-MX) recognition with at most one result, which
        // onActivityResult then reads.
        Intent intentPutExtra = new Intent("android.speech.action.RECOGNIZE_SPEECH").putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form").putExtra("android.speech.extra.LANGUAGE", "es-MX").putExtra("android.speech.extra.PROMPT", "Di el nombre de un canal, película o serie").putExtra("android.speech.extra.MAX_RESULTS", 1);
        Intrinsics.checkNotNullExpressionValue(intentPutExtra, "putExtra(...)");
        return intentPutExtra;
    }

    /**
     * From API 30 the insets controller hides the bars, and nothing happens if it is null; older
     * versions fall back to system UI visibility flags.
     */
    private final void ocultarBarras() {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.systemBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                return;
            }
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    /**
     * Player callbacks end here and go out through enviar, which handles the thread hand-off.
     */
    private static final Unit onCreate$lambda$1(MainActivity mainActivity, Map map) {
        Intrinsics.checkNotNullParameter(map, "it");
        mainActivity.enviar(map);
        return Unit.INSTANCE;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkNotNullParameter(flutterEngine, "flutterEngine");
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger binaryMessenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        Intrinsics.checkNotNullExpressionValue(binaryMessenger, "getBinaryMessenger(...)");
        // Only one listener is kept; a new onListen replaces the previous sink.
        new EventChannel(binaryMessenger, "telmevex/eventos").setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onCancel(Object obj) {
                MainActivity.this.sink = null;
            }

            @Override
            public void onListen(Object obj, EventChannel.EventSink eventSink) {
                MainActivity.this.sink = eventSink;
            }
        });
        new MethodChannel(binaryMessenger, "telmevex/rep").setMethodCallHandler(new ChannelHandler(this, 0));
        new MethodChannel(binaryMessenger, "telmevex/sistema").setMethodCallHandler(new ChannelHandler(this, 1));
    }

    @Override
    public FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        return FlutterActivityLaunchConfigs.BackgroundMode.transparent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String strH0;
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 41) {
            ArrayList<String> resultados;
            if (data == null
                    || (resultados = data.getStringArrayListExtra("android.speech.extra.RESULTS")) == null
                    || (strH0 = (String) CollectionsKt.firstOrNull(resultados)) == null) {
                strH0 = "";
            }
            MethodChannel.Result result = this.vozPendiente;
            if (result != null) {
                result.success(MapsKt.mapOf(new Pair("texto", strH0)));
            }
            this.vozPendiente = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Object objConstructor_impl;
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(-16777216));
        getWindow().addFlags(131072);
        setVolumeControlStream(3);
        FrameLayout frameLayout = (FrameLayout) findViewById(android.R.id.content);
        FrameLayout frameLayout2 = new FrameLayout(this);
        // The new empty frame is inserted at index 0, under the Flutter view, and is given to the
        // Reproductor together with the content frame.
        frameLayout.addView(frameLayout2, 0, new FrameLayout.LayoutParams(0, 0));
        this.raiz = frameLayout;
        try {
            // A failed lookup of versionName is turned into null and shown as "?".
            objConstructor_impl = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Throwable th) {
            objConstructor_impl = null;
        }
        String str = (String) objConstructor_impl;

        if (str == null) {
            str = "?";
        }

        Telemetry telemetry = Telemetry.instance;
        Intrinsics.checkNotNullParameter("tvpro-"+str, "app");
        P2pService appSettings = P2pService.instance;
        // The app version and port are placed in P2pService before the player is created in the
        // next step.
        P2pService.appVersion = StringsKt.take("tvpro-"+str, 30);
        P2pService.proxyPort = 8768;

        // The player is created last, after the window and the settings are in place.
        this.rep = new Reproductor(this, frameLayout, frameLayout2, new CallbackAdapter(4, this));
    }

    @Override
    public void onDestroy() {
        Reproductor reproductor = this.rep;
        if (reproductor != null) {
            reproductor.liberar();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Released on every stop, while rep stays assigned, so later channel calls still reach the
        // same released instance.
        Reproductor reproductor = this.rep;
        if (reproductor != null) {
            reproductor.liberar();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars are hidden again each time the window regains focus, because the system may
        // have shown them in the meantime.
        if (hasFocus) {
            ocultarBarras();
        }
    }
}
