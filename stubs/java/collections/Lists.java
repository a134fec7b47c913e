/* Stand-in for the renamed list helper: take (limit). */
package collections;

import java.util.ArrayList;
import java.util.List;

public final class Lists {
    public static List limit(int count, List list) {
        return new ArrayList(list.subList(0, Math.min(count, list.size())));
    }
}
