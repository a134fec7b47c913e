/* Stand-in for the renamed map helpers: capacity for a size, and a map of one entry. */
package collections;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;

public final class Maps {
    public static int capacity(int size) {
        return L1.w.Y(size);
    }

    public static Map of(Pair entry) {
        return Collections.singletonMap(entry.getFirst(), entry.getSecond());
    }
}
