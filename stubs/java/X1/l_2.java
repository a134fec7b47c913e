/* Stand-in for Kotlin's renamed Function1: hands on to kotlin-stdlib. */
package X1;

public interface l_2 extends kotlin.jvm.functions.Function1 {
}
