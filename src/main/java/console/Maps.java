/*
 * Factories for new empty maps: newHashMap has no iteration order, and newLinkedHashMap keeps
 * insertion order.
 */
package console;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Maps {

    public static <K, V> Map<K, V> newHashMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> newLinkedHashMap() {
        return new LinkedHashMap<K, V>();
    }

}
