/* Stand-in for Kotlin's renamed synchronized lazy: hands on to kotlin-stdlib. */
package K1;

public final class f_2 {
    private final kotlin.Lazy<Object> lazy;

    public f_2(X1.a_2 initializer) {
        lazy = kotlin.LazyKt.lazy(initializer);
    }

    public Object a() {
        return lazy.getValue();
    }
}
