/* Stand-in: the same Intrinsics as h_2 under its other name. */
package Y1;

public final class Intrinsics extends h_2 {
}
