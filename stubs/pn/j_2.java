package pn;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** Stand-in for the Kotlin runtime's CollectionsKt under the package and name the minified build gave it. */
public final class j_2 {
    private j_2() {}

    /** listOf(element) */
    public static <T> List<T> b(T element) {
        return CollectionsKt.listOf(element);
    }

    /** emptyList() */
    public static <T> List<T> c() {
        return CollectionsKt.emptyList();
    }

    /** listOf(elements) */
    @SafeVarargs
    public static <T> List<T> e(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    /** collectionSizeOrDefault(iterable, default) */
    public static <T> int j(Iterable<? extends T> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }

    /** first(list) */
    public static <T> T s(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    /** collection + elements */
    public static <T> List<T> B(Collection<? extends T> collection, Iterable<? extends T> elements) {
        return CollectionsKt.plus(collection, elements);
    }

    /** sortWith(comparator) (the organiser's organisations by name) */
    public static <T> void l(List<T> list, java.util.Comparator<? super T> comparator) {
        CollectionsKt.sortWith(list, comparator);
    }
}
