/*
 * A single shared instance returns the int sum of two Numbers, e.g. -3 and 10 give 7. Overflow
 * wraps as normal int addition does.
 */
package app.p2p;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IntSumFunction4 extends FunctionReferenceImpl implements Function2 {
    public static final IntSumFunction4 INSTANCE = new IntSumFunction4(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public IntSumFunction4(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object left, Object right) {
        int intValue = ((Number) left).intValue();
        return Integer.valueOf(((Number) right).intValue() + intValue);
    }
}
