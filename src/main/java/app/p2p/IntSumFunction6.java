/*
 * A single shared instance returns both Numbers' int values added together, e.g. 4 and 4 give 8.
 * Overflow wraps silently.
 */
package app.p2p;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IntSumFunction6 extends FunctionReferenceImpl implements Function2 {
    public static final IntSumFunction6 INSTANCE = new IntSumFunction6(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public IntSumFunction6(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object left, Object right) {
        int intValue = ((Number) left).intValue();
        return Integer.valueOf(((Number) right).intValue() + intValue);
    }
}
