package collections;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/** Builds the string tables' maps from their pairs. */
public final class CollectionUtils {
    private CollectionUtils() {}

    @SafeVarargs
    public static <K, V> HashMap<K, V> toMap(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.hashMapOf(pairs);
    }

    public static <T> List<T> listOf(T[] items) {
        return CollectionsKt.listOf(items);
    }

    public static <T> List<T> listOfNullable(T item) {
        return CollectionsKt.listOfNotNull(item);
    }

    public static <T> List<T> emptyList() {
        return CollectionsKt.emptyList();
    }

    /** A map of the given pairs, in their order. */
    @SafeVarargs
    public static <K, V> java.util.Map<K, V> mapOf(kotlin.Pair<? extends K, ? extends V>... pairs) {
        java.util.Map<K, V> map = new java.util.LinkedHashMap<>();
        for (kotlin.Pair<? extends K, ? extends V> pair : pairs) map.put(pair.getFirst(), pair.getSecond());
        return map;
    }

    public static <K, V> Map<K, V> emptyMap() {
        return MapsKt.emptyMap();
    }
}
