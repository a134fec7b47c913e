package app.p2p;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

public final class Telemetry {

    public static final List hosts;

    public static volatile Pair sessionInfo;

    public static final Telemetry instance = new Telemetry();
    public static final Regex liveUrlPattern = new Regex("^(https?://[^/?#]+)/(?:live/)?([^/?#]+)/([^/?#]+)/(\\d+)\\.(?:ts|m3u8)(?:\\?.*)?$");
    /** Esperas entre reintentos del mismo reporte: a los 30 s, 2 min y 5 min. */
    public static final long[] retryDelays = {30_000L, 120_000L, 300_000L};

    public static final HashMap throttleMap = new HashMap();
    public static final Lazy clientLazy = LazyKt.lazy(new ClientFactory(0));
    public static long windowStart;
    public static int sentCount;

    static {
        String[] strArr = new String[2];
        strArr[0] = HexXorCodec.decodeHexXor("");
        strArr[1] = HexXorCodec.decodeHexXor("");
        hosts = CollectionsKt.listOf(strArr);
    }

    public static boolean isLocalUrl(String str) {
        Intrinsics.checkNotNullParameter(str, "url");
        return StringsKt.startsWith(str, "http://127.0.0.1:" + P2pService.proxyPort + "/", false);
    }

    public static String statusText() {
        P2pStatus status = (P2pStatus) P2pService.statusStore.j.getValue();
        P2pMode mode = status.mode;
        String route = status.route;
        String notice = status.notice;
        switch (mode.ordinal()) {
            case 0:
                return notice.length() > 0 ? "".concat(notice) : "P2P \u00b7 conectando";
            case 1:
                if (route.length() > 0) {
                    return "".concat(route);
                }
                return "" + status.openPeers + (notice.length() > 0 ? "".concat(notice) : "");
            case 2:
                return "Directo";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /** Los usuarios y contraseñas viajan en las rutas y parámetros: se tapan antes de mandarlos al panel. */
    public static String maskCredentials(String str) {
        Pattern compile = Pattern.compile("/(live|movie|series|timeshift)/[^/\\s]+/[^/\\s]+/", 66);
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        Intrinsics.checkNotNullParameter(str, "input");
        String replaceAll = compile.matcher(str).replaceAll("/$1/-/-/");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        Pattern compile2 = Pattern.compile("(username|password|clave|usuario)=[^&\\s]+", 66);
        Intrinsics.checkNotNullExpressionValue(compile2, "compile(...)");
        String replaceAll2 = compile2.matcher(replaceAll).replaceAll("$1=-");
        Intrinsics.checkNotNullExpressionValue(replaceAll2, "replaceAll(...)");
        return replaceAll2;
    }

    /**
     * Manda un reporte al panel en otro hilo: si no hay respuesta útil,
     * reintenta tras cada espera de `delays`.
     */
    public static void postReport(Context context, String str, JSONObject fields, Function1 callback, long[] delays) {
        String version = P2pService.appVersion;
        Pair sessionInfo = Telemetry.sessionInfo;
        String str3 = sessionInfo != null ? (String) sessionInfo.getFirst() : null;
        String user = str3 != null ? str3 : "";
        Object androidIdResult;
        try {
            androidIdResult = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable e) {
            androidIdResult = e;
        }
        String androidId = (String) (androidIdResult instanceof Throwable ? null : androidIdResult);
        if (androidId == null) {
            androidId = "";
        }
        String data = fields.toString();
        Intrinsics.checkNotNullExpressionValue(data, "toString(...)");
        FormBody requestBody = new FormBody.Builder()
                .add("data", data)
                .add("app", StringsKt.take(version.substring(0, version.indexOf('-') == -1 ? version.length() : version.indexOf('-')).length() == 0 ? version : version.substring(0, version.indexOf('-') == -1 ? version.length() : version.indexOf('-')), 30))
                .add("platform", "android")
                .add("version", StringsKt.take(StringsKt.substringAfterLast(version, '-', ""), 20))
                .add("model", StringsKt.take(Build.MANUFACTURER + " " + Build.MODEL, 120))
                .add("user", StringsKt.take(user, 80))
                .add("device_id", StringsKt.take(androidId, 80))
                .build();
        Request build = new Request.Builder().url(Config.panelUrl + str).post(requestBody).build();
        new Thread(new BackgroundTask(delays, callback, build, str, 0)).start();
    }

    /**
     * Registro de un fallo del reproductor, con contexto para diagnosticar.
     * Límites: a lo sumo un registro por tipo y canal cada diez minutos y
     * veinte al día.
     */
    public static void logFailure(Context context, String str, String str2, String str3, Map extra) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(str, "tipo");
            Intrinsics.checkNotNullParameter(str2, "canal");
            Intrinsics.checkNotNullParameter(str3, "detalle");
            Intrinsics.checkNotNullParameter(extra, "extra");
            long now = System.currentTimeMillis();

            synchronized (throttleMap) {
                if (now - windowStart > 86400000L) {
                    windowStart = now;
                    sentCount = 0;
                }
                String str4 = str + "|" + str2;
                if (sentCount >= 20) {
                    return;
                }
                Long last = (Long) throttleMap.get(str4);
                if (now - (last != null ? last.longValue() : 0L) < 600000L) {
                    return;
                }
                throttleMap.put(str4, Long.valueOf(now));
                sentCount++;
            }
            JSONObject report = new JSONObject();
            report.put("tipo", str);
            report.put("detalle", StringsKt.take(maskCredentials(str3), 500));
            report.put("canal", str2);
            report.put("", sessionInfo != null ? statusText() : "apagado");
            report.put("android", Build.VERSION.SDK_INT);
            report.put("hora", now);
            if (sessionInfo != null) {
                P2pStatus status = (P2pStatus) P2pService.statusFlow.getValue();
                PlaybackStats stats = P2pService.stats;
                Pair[] pairs = new Pair[]{
                        new Pair("red", P2pService.networkName()),
                        new Pair("tracker", P2pService.trackerId),
                        new Pair("conectado", status.connected),
                        new Pair("modo", status.mode.name().toLowerCase(Locale.ROOT)),
                        new Pair("", status.route),
                        new Pair("aviso", status.notice),
                        new Pair("peers", status.peers),
                        new Pair("peersAbiertos", status.openPeers),
                        new Pair("deSemilla", stats.fromSeed),
                        new Pair("deAyudante", stats.fromHelper),
                        new Pair("", stats.fromOther),
                        new Pair("perdidos", stats.lost),
                        new Pair("tarde", stats.late),
                        new Pair("", stats.discarded),
                        new Pair("primeraImagenMs", stats.firstFrameMs),
                        new Pair("cortes", stats.stalls),
                        new Pair("msCortes", stats.stallMs),
                        new Pair("buferMs", P2pService.bufferMs),
                        new Pair("", Bandwidth.estimate())};
                for (Map.Entry entry : (Set<Map.Entry>) MapsKt.mapOf(pairs).entrySet()) {
                    Object value = entry.getValue();
                    report.put((String) entry.getKey(), value != null ? value : JSONObject.NULL);
                }
            }
            for (Map.Entry entry3 : (Set<Map.Entry>) extra.entrySet()) {
                Object value = entry3.getValue();
                if (value instanceof String) {
                    value = maskCredentials((String) value);
                } else if (value == null) {
                    value = JSONObject.NULL;
                }
                report.put((String) entry3.getKey(), value);
            }
            Log.i("AppP2P", "Fallo " + str + " en el canal " + str2 + ": " + maskCredentials(str3) + " (se manda al panel)");
            Context applicationContext = context.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            postReport(applicationContext, "/api/app/fallo", report, null, retryDelays);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
