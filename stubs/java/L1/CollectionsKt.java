/* Stand-in: the same CollectionsKt as k_2 under its other name. */
package L1;

public final class CollectionsKt extends k_2 {
}
