/* Stand-in for Kotlin's EmptySet under another name. */
package collections;

public final class Sets {
    public static final java.util.Set EMPTY = java.util.Collections.emptySet();
}
