/* Stand-in for Kotlin's renamed Pair: j is the first value, k the second. */
package K1;

public class d_2 {
    public final Object j;
    public final Object k;

    public d_2(Object first, Object second) {
        this.j = first;
        this.k = second;
    }
}
