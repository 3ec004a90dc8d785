/*
 * Stand-in for the Kotlin standard library's map builder (a library that is not here): a map of
 * the given pairs in their order, handed on to the JDK.
 */
package m9;

import java.util.LinkedHashMap;
import java.util.Map;

public final class c0_2 {
    private c0_2() {}

    @SafeVarargs
    public static <K, V> Map<K, V> h(Map.Entry<? extends K, ? extends V>... pairs) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<? extends K, ? extends V> pair : pairs) {
            map.put(pair.getKey(), pair.getValue());
        }
        return map;
    }
}
