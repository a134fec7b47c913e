package app.p2p;

import functions.BiFunction2;

import java.util.function.BiFunction;

public final class BiFunctionAdapter implements BiFunction {
    public final int mode;
    public final BiFunction2 function;

    public BiFunctionAdapter(BiFunction2 function, int mode) {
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
