/* Stand-in for Kotlin's renamed Ref.ObjectRef. */
package Y1;

public final class p_2 {
    public Object j;
}
