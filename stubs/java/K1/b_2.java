/* Stand-in for Kotlin's renamed NoWhenBranchMatchedException: hands on to kotlin-stdlib. */
package K1;

public final class b_2 extends kotlin.NoWhenBranchMatchedException {
}
