/*
 * Stand-in for the text decoder: the hidden texts are used as they are written.
 */
package app.p2p;

public final class HexXorCodec {
    public static String decodeHexXor(String text) {
        return text;
    }
}
