/*
 * Adapts the integer-adding function objects to BiFunction, choosing one by kind. Each of them
 * adds the two numbers as ints, so every kind yields the same sum, e.g. 3 and 4 give 7.
 */
package app.p2p;

import java.util.function.BiFunction;

public final class IntSumSelector implements BiFunction {
    public final int kind;

    public IntSumSelector(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object left, Object right) {
        switch (kind) {
            case 0: return (Integer) IntSumFunction6.INSTANCE.invoke(left, right);
            case 1: return (Integer) IntSumFunction7.INSTANCE.invoke(left, right);
            case 2: return (Integer) IntSumFunction2.INSTANCE.invoke(left, right);
            case 3: return (Integer) IntSumFunction3.INSTANCE.invoke(left, right);
            case 4: return (Integer) IntSumFunction4.INSTANCE.invoke(left, right);
            case 5: return (Integer) IntSumFunction1.INSTANCE.invoke(left, right);
            // Any kind outside 0 to 5, negative ones included, uses IntSumFunction5.
            default: return (Integer) IntSumFunction5.INSTANCE.invoke(left, right);
        }
    }
}
