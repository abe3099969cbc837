/*
 * Builds a map by turning each KeyValuePair into a Kotlin Pair for mapOf; a later duplicate key
 * overwrites the earlier value.
 */
package unnamed;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class PairMaps {
    public static Map<String, Object> of(KeyValuePair... pairs) {
        Pair<String, Object>[] kotlinPairs = new Pair[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            kotlinPairs[i] = new Pair<>(pairs[i].key, pairs[i].value);
        }
        return MapsKt.mapOf(kotlinPairs);
    }
}
