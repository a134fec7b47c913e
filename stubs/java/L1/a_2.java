/* Stand-in for Kotlin's renamed AbstractCollection. */
package L1;

public abstract class a_2 extends java.util.AbstractCollection<Object> {
}
