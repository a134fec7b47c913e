/* Stand-in for Kotlin's renamed ContinuationImpl: hands on to kotlin-stdlib. */
package Q1;

import kotlin.coroutines.Continuation;

public abstract class c_2 extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public c_2(Continuation completion) {
        super(completion);
    }
}
