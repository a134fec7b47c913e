package app.p2p;

/** Cuántas veces se congeló la imagen en la sesión de reproducción en curso. */
public final class FreezeCounter {
    public int count;
}
