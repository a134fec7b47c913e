/* Stand-in for the renamed list helpers: take (limit) and toList. */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Lists {
    public static List limit(int count, List list) {
        return new ArrayList(list.subList(0, Math.min(count, list.size())));
    }

    public static List toList(Collection values) {
        return new ArrayList(values);
    }
}
