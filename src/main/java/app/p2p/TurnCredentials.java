package app.p2p;

import java.util.List;

/** Servidores TURN con su usuario y clave, tal como los da el tracker. */
public final class TurnCredentials {
    public final List<String> urls;
    public final String username;
    public final String credential;

    public TurnCredentials(List<String> urls, String username, String credential) {
        this.urls = urls;
        this.username = username;
        this.credential = credential;
    }
}
