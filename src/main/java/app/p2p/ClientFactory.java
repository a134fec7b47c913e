package app.p2p;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;

public final class ClientFactory implements Function0 {
    public final int kind;

    public ClientFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS).readTimeout(15L, TimeUnit.SECONDS).build();
            case 1:
                return new HlsProxy(P2pService.proxyPort);
            case 2:
                OkHttpClient.Builder secureBuilder = new OkHttpClient.Builder();
                TlsCertPatcher.installIsrgRoots(secureBuilder);
                return secureBuilder.connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS).build();
            case 3:
                OkHttpClient.Builder longReadBuilder = new OkHttpClient.Builder();
                TlsCertPatcher.installIsrgRoots(longReadBuilder);
                return longReadBuilder.readTimeout(1L, TimeUnit.MINUTES).build();
            case 4:
                OkHttpClient.Builder newBuilder = ((OkHttpClient) P2pService.baseClientLazy.getValue()).newBuilder();
                TimeUnit timeUnit = TimeUnit.SECONDS;
                return newBuilder.connectTimeout(5L, timeUnit).readTimeout(5L, timeUnit).build();
            case 5:
                OkHttpClient.Builder quickBuilder = ((OkHttpClient) P2pService.baseClientLazy.getValue()).newBuilder().connectTimeout(4L, TimeUnit.SECONDS);
                TimeUnit timeUnit2 = TimeUnit.SECONDS;
                return quickBuilder.readTimeout(6L, timeUnit2).build();
            case 6:
                return Objects.requireNonNullElse(P2pService.configSource(), Config.defaults);
            case 7:
                return Boolean.valueOf((P2pService.connection != null) && P2pService.isConnected() && !P2pService.stopped);
            case 8:
                return new unnamed.LazyState();
            default:
                return SharedPreferencesAsyncApi.Companion.k();
        }
    }
}
