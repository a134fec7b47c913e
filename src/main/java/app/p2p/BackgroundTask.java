package app.p2p;

import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object callback;
    public final Object request;
    public final Object tag;

    public BackgroundTask(Object payload, Object callback, Object request, Object tag, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.callback = callback;
        this.request = request;
        this.tag = tag;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0: {
                    long[] backoff = (long[]) payload;
                    Function1 callback = (Function1) this.callback;
                    Request request = (Request) this.request;
                    String label = (String) this.tag;
                    long[] waits = new long[1];
                    waits[0] = 0L;
                    Intrinsics.checkNotNullParameter(backoff, "elements");
                    int length = backoff.length;
                    long[] schedule = Arrays.copyOf(waits, 1 + length);
                    System.arraycopy(backoff, 0, schedule, 1, length);
                    Intrinsics.checkNotNull(schedule);
                    String code = null;
                    for (long duration : schedule) {
                        if (duration > 0L) Thread.sleep(duration);
                        Object result;
                        try {
                            Response response = ((OkHttpClient) Telemetry.clientLazy.getValue()).newCall(request).execute();
                            String answer;
                            try {
                                if (response.isSuccessful()) {
                                    Object parsed;
                                    try {
                                        ResponseBody body = response.body();
                                        String text = body != null ? body.string() : null;
                                        parsed = new JSONObject(text == null ? "" : text).optString("code");
                                    } catch (Throwable e) {
                                        parsed = e;
                                    }
                                    if (parsed instanceof Throwable) {
                                        parsed = "";
                                    }
                                    answer = (String) parsed;
                                } else {
                                    int status = response.code();
                                    // Client errors other than 429 are not retried
                                    if (400 <= status && status < 500 && response.code() != 429) {
                                        answer = "";
                                    } else {
                                        answer = null;
                                    }
                                }
                            } catch (Throwable e) {
                                CloseableKt.closeFinally(response, e);
                                throw e;
                            }
                            response.close();
                            result = answer;
                        } catch (Throwable e) {
                            result = e;
                        }
                        Throwable fail = result instanceof Throwable ? (Throwable) result : null;
                        if (fail != null) {
                            Log.w("AppP2P", "No se pudo mandar el registro al panel (" + label + "): " + fail.getMessage());
                        }
                        code = (String) (fail != null ? null : result);
                        if (code != null) {
                            break;
                        }
                    }
                    if (callback != null) {
                        callback.invoke(code != null && code.length() != 0 ? code : null);
                    }
                    return;
                }
                default: {
                    AudioTrack pista = (AudioTrack) payload;
                    b0.o_2 listener = (b0.o_2) callback;
                    Handler finalizer = (Handler) request;
                    b0.l_2 callback2 = (b0.l_2) tag;
                    try {
                        pista.flush();
                        pista.release();
                    } finally {
                        if (listener != null && finalizer.getLooper().getThread().isAlive()) {
                            finalizer.post(new DispatchTask(listener, 12, callback2));
                        }
                        synchronized (b0.E_2.j0) {
                            if (--b0.E_2.l0 == 0) {
                                b0.E_2.k0.shutdown();
                                b0.E_2.k0 = null;
                            }
                        }
                    }
                    return;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows checked exceptions without wrapping them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
