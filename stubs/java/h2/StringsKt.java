/* Stand-in: the same StringsKt as h_2 under its other name. */
package h2;

public final class StringsKt extends h_2 {
}
