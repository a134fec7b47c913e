/*
 * Where the app reports and signals. Each URL can be set with a Java system property
 * (telmevex.panel, telmevex.tracker), so runs point them at this machine.
 */
package app.p2p;

public final class Config {
    public static final String panelUrl = System.getProperty("telmevex.panel", "http://127.0.0.1:9100");
    /** Tracker socket.io que usa la sesión cuando no se da otro. */
    public static final String defaults = System.getProperty("telmevex.tracker", "http://127.0.0.1:9200");
}
