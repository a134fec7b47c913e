package unnamed;

/** Estado de arranque que ClientFactory 8 crea una sola vez; no guarda nada más. */
public final class LazyState {
}
