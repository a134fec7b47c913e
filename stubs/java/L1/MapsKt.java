/* Stand-in: the same MapsKt as w under its other name. */
package L1;

public final class MapsKt extends w {
}
