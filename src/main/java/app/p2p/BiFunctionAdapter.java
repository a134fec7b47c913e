/*
 * Wraps a Kotlin two-argument function as a java.util.function.BiFunction. Mode 0 runs it as a
 * PeerMapUpdater and any other mode as a PeerSetUpdate, and either way the result is cast to
 * CacheKey.
 */
package app.p2p;

import java.util.function.BiFunction;

import kotlin.jvm.functions.Function2;

public final class BiFunctionAdapter implements BiFunction {
    public final int mode;
    public final Function2 function;

    public BiFunctionAdapter(Function2 function, int mode) {
        this.mode = mode;
        this.function = function;
    }

    @Override
    public final Object apply(Object first, Object second) {
        switch (mode) {
            case 0:
                return (CacheKey) ((PeerMapUpdater) function).invoke(first, second);
            default:
                return (CacheKey) ((PeerSetUpdate) function).invoke(first, second);
        }
    }
}
