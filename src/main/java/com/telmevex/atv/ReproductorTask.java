/*
 * A Runnable that lets a Handler reach one of two Reproductor static entry points: kind 0 runs
 * liberarDesdeHandler, and any other kind runs colocarSiHayTamano.
 */
package com.telmevex.atv;

public final class ReproductorTask implements Runnable {
    public final int kind;
    public final Reproductor reproductor;

    public ReproductorTask(Reproductor reproductor, int kind) {
        this.kind = kind;
        this.reproductor = reproductor;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                Reproductor.liberarDesdeHandler(reproductor);
                return;
            default:
                Reproductor.colocarSiHayTamano(reproductor);
                return;
        }
    }
}
