/* Stand-in: the same Pair as d_2 under its other name. */
package K1;

public final class Pair extends d_2 {
    public Pair(Object first, Object second) {
        super(first, second);
    }
}
