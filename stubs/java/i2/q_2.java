/* Stand-in for kotlinx.coroutines' renamed CompletableDeferred (L is complete): hands on to kotlinx-coroutines. */
package i2;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;

public final class q_2 implements p_2 {
    private final CompletableDeferred<Object> deferred = CompletableDeferredKt.CompletableDeferred(null);

    public boolean L(Object value) {
        return deferred.complete(value);
    }

    @Override
    public Object await(kotlin.coroutines.Continuation continuation) {
        return deferred.await(continuation);
    }
}
