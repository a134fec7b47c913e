/*
 * A single shared instance adds two Numbers after converting each with intValue, so 2.9 counts as
 * 2. Overflow wraps.
 */
package app.p2p;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IntSumFunction5 extends FunctionReferenceImpl implements Function2 {
    public static final IntSumFunction5 INSTANCE = new IntSumFunction5(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public IntSumFunction5(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object left, Object right) {
        int intValue = ((Number) left).intValue();
        return Integer.valueOf(((Number) right).intValue() + intValue);
    }
}
