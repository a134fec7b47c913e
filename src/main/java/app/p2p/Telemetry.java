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

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

public final class Telemetry {

    public static final List hosts;

    public static volatile K1.d_2 sessionInfo;

    public static final Telemetry instance = new Telemetry();
    public static final h2.f_2 liveUrlPattern = new h2.f_2("^(https?://[^/?#]+)/(?:live/)?([^/?#]+)/([^/?#]+)/(\\d+)\\.(?:ts|m3u8)(?:\\?.*)?$", 0);
    /** Esperas entre reintentos del mismo reporte: a los 30 s, 2 min y 5 min. */
    public static final long[] retryDelays = {30_000L, 120_000L, 300_000L};

    public static final HashMap throttleMap = new HashMap();
    public static final K1.f_2 clientLazy = new K1.f_2(new ClientFactory(0));
    public static long windowStart;
    public static int sentCount;

    static {
        String[] strArr = new String[2];
        strArr[0] = HexXorCodec.decodeHexXor("");
        strArr[1] = HexXorCodec.decodeHexXor("");
        hosts = L1.l_2.a0(strArr);
    }

    public static boolean isLocalUrl(String str) {
        Y1.h_2.e("url", str);
        return h2.p_2.Z(str, "http://127.0.0.1:" + P2pService.proxyPort + "/", false);
    }

    public static String statusText() {
        P2pStatus status = (P2pStatus) P2pService.statusStore.j.b();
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
                return B.h_2.e(status.openPeers, "", notice.length() > 0 ? "".concat(notice) : "");
            case 2:
                return "Directo";
            default:
                throw new K1.b_2();
        }
    }

    /** Los usuarios y contraseñas viajan en las rutas y parámetros: se tapan antes de mandarlos al panel. */
    public static String maskCredentials(String str) {
        Pattern compile = Pattern.compile("/(live|movie|series|timeshift)/[^/\\s]+/[^/\\s]+/", 66);
        Y1.h_2.d("compile(...)", compile);
        Y1.h_2.e("input", str);
        String replaceAll = compile.matcher(str).replaceAll("/$1/-/-/");
        Y1.h_2.d("replaceAll(...)", replaceAll);
        Pattern compile2 = Pattern.compile("(username|password|clave|usuario)=[^&\\s]+", 66);
        Y1.h_2.d("compile(...)", compile2);
        String replaceAll2 = compile2.matcher(replaceAll).replaceAll("$1=-");
        Y1.h_2.d("replaceAll(...)", replaceAll2);
        return replaceAll2;
    }

    /**
     * Manda un reporte al panel en otro hilo: si no hay respuesta útil,
     * reintenta tras cada espera de `delays`.
     */
    public static void postReport(Context context, String str, JSONObject fields, X1.l_2 callback, long[] delays) {
        String version = P2pService.appVersion;
        K1.d_2 sessionInfo = Telemetry.sessionInfo;
        String str3 = sessionInfo != null ? (String) sessionInfo.j : null;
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
        Y1.h_2.d("toString(...)", data);
        FormBody requestBody = new FormBody.Builder()
                .add("data", data)
                .add("app", h2.h_2.w0(30, version.substring(0, h2.h_2.k0(version, '-', 0, 6) == -1 ? version.length() : h2.h_2.k0(version, '-', 0, 6)).length() == 0 ? version : version.substring(0, h2.h_2.k0(version, '-', 0, 6) == -1 ? version.length() : h2.h_2.k0(version, '-', 0, 6))))
                .add("platform", "android")
                .add("version", h2.h_2.w0(20, h2.h_2.u0(version, '-', "")))
                .add("model", h2.h_2.w0(120, Build.MANUFACTURER + " " + Build.MODEL))
                .add("user", h2.h_2.w0(80, user))
                .add("device_id", h2.h_2.w0(80, androidId))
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
            Y1.h_2.e("context", context);
            Y1.h_2.e("tipo", str);
            Y1.h_2.e("canal", str2);
            Y1.h_2.e("detalle", str3);
            Y1.h_2.e("extra", extra);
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
            report.put("detalle", h2.h_2.w0(500, maskCredentials(str3)));
            report.put("canal", str2);
            report.put("", sessionInfo != null ? statusText() : "apagado");
            report.put("android", Build.VERSION.SDK_INT);
            report.put("hora", now);
            if (sessionInfo != null) {
                P2pStatus status = (P2pStatus) P2pService.statusFlow.b();
                PlaybackStats stats = P2pService.stats;
                K1.d_2[] pairs = new K1.d_2[]{
                        new K1.d_2("red", P2pService.networkName()),
                        new K1.d_2("tracker", P2pService.trackerId),
                        new K1.d_2("conectado", status.connected),
                        new K1.d_2("modo", status.mode.name().toLowerCase(Locale.ROOT)),
                        new K1.d_2("", status.route),
                        new K1.d_2("aviso", status.notice),
                        new K1.d_2("peers", status.peers),
                        new K1.d_2("peersAbiertos", status.openPeers),
                        new K1.d_2("deSemilla", stats.fromSeed),
                        new K1.d_2("deAyudante", stats.fromHelper),
                        new K1.d_2("", stats.fromOther),
                        new K1.d_2("perdidos", stats.lost),
                        new K1.d_2("tarde", stats.late),
                        new K1.d_2("", stats.discarded),
                        new K1.d_2("primeraImagenMs", stats.firstFrameMs),
                        new K1.d_2("cortes", stats.stalls),
                        new K1.d_2("msCortes", stats.stallMs),
                        new K1.d_2("buferMs", P2pService.bufferMs),
                        new K1.d_2("", Bandwidth.estimate())};
                for (Map.Entry entry : (Set<Map.Entry>) L1.w.a0(pairs).entrySet()) {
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
            Y1.h_2.d("getApplicationContext(...)", applicationContext);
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
