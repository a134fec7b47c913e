package app.p2p;

/** Modo de la sesión: buscando peers, compartiendo por P2P, o directo al origen. */
public enum P2pMode {
    CONECTANDO, P2P, DIRECTO
}
