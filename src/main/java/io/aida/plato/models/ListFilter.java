/*
 * Provides one ordering helper over lists of Comparable elements.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ListFilter<T extends Comparable<? super T>> extends Object {
    // Returns the elements from the first one greater than the pivot up to the end of the list.
    public final ArrayList<T> elementsAbove(final List<? extends T> list, final T t) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(t, "pivot");
        final ArrayList<T> above = new ArrayList<T>();
        final int n = list.size() - 1;
        if (n >= 0) {
            int i = 0;
            while (true) {
                final int next = i + 1;
                if (t.compareTo(list.get(i)) < 0) {
                    // Example: for [1, 3, 2, 5] and pivot 2, index 1 holds the first greater
                    // value, so the result is [3, 2, 5]. Later smaller values stay in the result,
                    // and values equal to the pivot do not start the tail. An empty list, or one
                    // with no greater element, gives an empty list.
                    above.addAll(list.subList(i, list.size()));
                    return above;
                }
                if (next > n) {
                    return above;
                }
                i = next;
            }
        }
        return above;
    }
}
