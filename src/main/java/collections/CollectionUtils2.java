package collections;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/** The list helpers the code calls as CollectionUtils2, handing on to Kotlin's collections. */
public class CollectionUtils2 {
    protected CollectionUtils2() {}

    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return ArraysKt.asList(items);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return CollectionsKt.listOf(items);
    }

    public static <T> List<T> emptyList() {
        return CollectionsKt.emptyList();
    }

    public static <T> T first(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    /** The array's items as a list (the audio recorder's styled labels). */
    public static <T> List<T> toList(T[] items) {
        return ArraysKt.toList(items);
    }

    /** toList under the name the registration form uses for its labels. */
    public static <T> List<T> listOfAll(T[] items) {
        return toList(items);
    }

    public static <T> List<T> singletonList(T item) {
        return java.util.Collections.singletonList(item);
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        List<T> list = new java.util.ArrayList<>();
        for (T item : items) list.add(item);
        return list;
    }
}
