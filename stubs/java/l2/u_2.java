/* Stand-in for kotlinx.coroutines' renamed MutableStateFlow (a is compareAndSet, b is value): hands on to kotlinx-coroutines. */
package l2;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class u_2 {
    private final MutableStateFlow<Object> flow;

    public u_2(Object value) {
        flow = StateFlowKt.MutableStateFlow(value);
    }

    public boolean a(Object expected, Object value) {
        return flow.compareAndSet(expected, value);
    }

    public Object b() {
        return flow.getValue();
    }
}
