package on;

import kotlin.Pair;

/** Stand-in for the Kotlin runtime's TuplesKt under the package and name the minified build gave it. */
public final class p_2 {
    private p_2() {}

    public static <A, B> Pair<A, B> a(A first, B second) {
        return kotlin.TuplesKt.to(first, second);
    }
}
