package app.p2p;

import okhttp3.OkHttpClient;

/** Clients for the panel and the origin go through here before they are built. */
public final class TlsCertPatcher {
    // The system trust store is used as it is: it already holds the ISRG roots on the supported
    // Android versions, so nothing is added to the builder.
    public static void installIsrgRoots(OkHttpClient.Builder builder) {
    }
}
