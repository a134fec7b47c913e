/*
 * A single shared instance adds two Numbers as ints, e.g. 1 and 6 give 7. The result is boxed with
 * Integer.valueOf.
 */
package app.p2p;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class IntSumFunction2 extends FunctionReferenceImpl implements Function2 {
    public static final IntSumFunction2 INSTANCE = new IntSumFunction2(2, Integer.TYPE, "plus", "plus(I)I", 0);

    public IntSumFunction2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object left, Object right) {
        int intValue = ((Number) left).intValue();
        return Integer.valueOf(((Number) right).intValue() + intValue);
    }
}
