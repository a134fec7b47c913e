package app.p2p;

/** La imagen de un canal en vivo dejó de avanzar: en qué posición y por cuánto tiempo. */
public final class FreezeEvent {
    public final String canal;
    public final long posicion;
    public final long ms;

    public FreezeEvent(String canal, long posicion, long ms) {
        this.canal = canal;
        this.posicion = posicion;
        this.ms = ms;
    }
}
