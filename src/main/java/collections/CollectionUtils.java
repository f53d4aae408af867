package collections;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Builds the string tables' maps from their pairs. */
public final class CollectionUtils {
    private CollectionUtils() {}

    @SafeVarargs
    public static <K, V> HashMap<K, V> toMap(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.hashMapOf(pairs);
    }
}
