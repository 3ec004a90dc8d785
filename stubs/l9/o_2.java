/*
 * Stand-in for the Kotlin standard library's pair builder (a library that is not here): a key and
 * a value as a JDK map entry.
 */
package l9;

import java.util.AbstractMap;
import java.util.Map;

public final class o_2 {
    private o_2() {}

    public static <K, V> Map.Entry<K, V> a(K first, V second) {
        return new AbstractMap.SimpleImmutableEntry<>(first, second);
    }
}
