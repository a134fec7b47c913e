/* Stand-in for the renamed map helpers: capacity for a size, and a map of one entry. */
package collections;

import java.util.Collections;
import java.util.Map;

import tuple.KeyValue;

public final class Maps {
    public static int capacity(int size) {
        return L1.w.Y(size);
    }

    public static Map of(KeyValue entry) {
        return Collections.singletonMap(entry.first, entry.second);
    }
}
