/* Stand-in for Kotlin's renamed MapsKt: mapCapacity (Y), mapOf (Z, a0), toMutableMap (e0), toSingletonMap (f0). */
package L1;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class w {
    public static int Y(int size) {
        return size < 3 ? size + 1 : size < 1 << 30 ? (int) (size / 0.75f + 1f) : Integer.MAX_VALUE;
    }

    public static Map Z(kotlin.Pair pair) {
        return Collections.singletonMap(pair.getFirst(), pair.getSecond());
    }

    public static Map a0(kotlin.Pair... pairs) {
        Map map = new LinkedHashMap(Y(pairs.length));
        for (kotlin.Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }

    public static Map e0(Map map) {
        return new LinkedHashMap(map);
    }

    public static Map f0(Map map) {
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        return Collections.singletonMap(entry.getKey(), entry.getValue());
    }
}
