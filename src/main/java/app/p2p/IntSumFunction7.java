/*
 * A single shared instance sums two Numbers as ints, e.g. 0 and 9 give 9. Non-Number arguments
 * fail their cast.
 */
package app.p2p;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IntSumFunction7 extends FunctionReferenceImpl implements Function2 {
    public static final IntSumFunction7 INSTANCE = new IntSumFunction7(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public IntSumFunction7(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object left, Object right) {
        int intValue = ((Number) left).intValue();
        return Integer.valueOf(((Number) right).intValue() + intValue);
    }
}
