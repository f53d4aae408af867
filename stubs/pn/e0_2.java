package pn;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Stand-in for the Kotlin runtime's MapsKt under the package and name the minified build gave it. */
public final class e0_2 {
    private e0_2() {}

    /** mapOf, of the minified pairs (on.m_2) the compiled callers build. */
    @SafeVarargs
    public static <K, V> java.util.Map<K, V> c(on.m_2<? extends K, ? extends V>... pairs) {
        java.util.Map<K, V> map = new java.util.LinkedHashMap<>();
        for (on.m_2<? extends K, ? extends V> pair : pairs) map.put(pair.a, pair.b);
        return map;
    }

    /** mapOf, of Kotlin's own pairs (the lounge's attendee pages). */
    @SafeVarargs
    public static <K, V> java.util.Map<K, V> c(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.mapOf(pairs);
    }

    @SafeVarargs
    public static <K, V> HashMap<K, V> g(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.hashMapOf(pairs);
    }

    public static <K, V> Map<K, V> e() {
        return MapsKt.emptyMap();
    }
}
