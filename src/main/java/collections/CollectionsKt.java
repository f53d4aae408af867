package collections;

import java.util.List;

/** Kotlin's list builders under the minified names the pictionary screens call: b a list of one, c the empty list, e a list of the items. */
public final class CollectionsKt {
    private CollectionsKt() {
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> b(Object item) {
        return (List<T>) kotlin.collections.CollectionsKt.listOf(item);
    }

    public static <T> List<T> c() {
        return kotlin.collections.CollectionsKt.emptyList();
    }

    @SafeVarargs
    public static <T> List<T> e(T... items) {
        return kotlin.collections.CollectionsKt.listOf(items);
    }
}
