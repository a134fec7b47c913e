/* Stand-in for Kotlin's renamed Function0: hands on to kotlin-stdlib. */
package X1;

public interface a_2 extends kotlin.jvm.functions.Function0 {
}
