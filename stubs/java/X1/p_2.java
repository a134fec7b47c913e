/* Stand-in for Kotlin's renamed Function2, the same as functions.BiFunction2. */
package X1;

public interface p_2 extends functions.BiFunction2 {
}
