/*
 * Takes a number, converts it to int and returns whether P2PManager.assignments has that int as a
 * key; the kind argument of the constructor is not passed to the superclass.
 */
package app.p2p;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class KeyPresenceCheck extends FunctionReferenceImpl implements Function1 {
    @Override
    public final Object invoke(Object value) {
        int index = ((Number) value).intValue();
        return P2PManager.assignments.containsKey(index);
    }

    public KeyPresenceCheck(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
