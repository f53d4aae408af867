package tuples;

import kotlin.Pair;

/** Makes the key-value pairs that the string tables are built from. */
public final class PairFactory {
    private PairFactory() {}

    public static <A, B> Pair<A, B> pair(A first, B second) {
        return new Pair<>(first, second);
    }
}
