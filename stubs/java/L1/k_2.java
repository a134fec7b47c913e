/* Stand-in for Kotlin's renamed CollectionsKt: firstOrNull (h0), sortedDescending (q0), take (t0), toSet (y0). */
package L1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class k_2 {
    public static Object h0(List list) {
        return list.isEmpty() ? null : list.get(0);
    }

    public static List q0(Iterable values) {
        List list = new ArrayList();
        values.forEach(list::add);
        list.sort(Collections.reverseOrder());
        return list;
    }

    public static List t0(int count, Iterable values) {
        List list = new ArrayList();
        for (Object value : values) {
            if (list.size() == count) break;
            list.add(value);
        }
        return list;
    }

    public static Set y0(Iterable values) {
        Set set = new LinkedHashSet();
        values.forEach(set::add);
        return set;
    }
}
