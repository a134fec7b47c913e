/* Stand-in for Kotlin's Ref.IntRef. */
package runtime;

public final class IntBox implements java.io.Serializable {
    public int value;
}
