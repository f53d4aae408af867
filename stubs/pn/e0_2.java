package pn;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Stand-in for the Kotlin runtime's MapsKt under the package and name the minified build gave it. */
public final class e0_2 {
    private e0_2() {}

    @SafeVarargs
    public static <K, V> HashMap<K, V> g(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.hashMapOf(pairs);
    }

    public static <K, V> Map<K, V> e() {
        return MapsKt.emptyMap();
    }
}
