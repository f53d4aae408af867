package qn;

import kotlin.comparisons.ComparisonsKt;

/** Stand-in for the Kotlin runtime's ComparisonsKt under the package and name the minified build gave it. */
public final class a_2 {
    private a_2() {}

    /** compareValues(a, b): nulls first */
    public static <T extends Comparable<?>> int a(T a, T b) {
        return ComparisonsKt.compareValues(a, b);
    }
}
