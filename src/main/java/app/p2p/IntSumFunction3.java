/*
 * A single shared instance adds two Numbers as ints, e.g. 5 and 5 give 10. Sums past
 * Integer.MAX_VALUE wrap around.
 */
package app.p2p;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IntSumFunction3 extends FunctionReferenceImpl implements Function2 {
    public static final IntSumFunction3 INSTANCE = new IntSumFunction3(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public IntSumFunction3(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object left, Object right) {
        int intValue = ((Number) left).intValue();
        return Integer.valueOf(((Number) right).intValue() + intValue);
    }
}
