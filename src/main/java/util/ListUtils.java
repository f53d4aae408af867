package util;

import java.util.List;

import collections.CollectionUtils2;

/** The feedback cards' name for the list helpers of collections.CollectionUtils2. */
public final class ListUtils {
    private ListUtils() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return CollectionUtils2.listOf(items);
    }

    public static <T> List<T> emptyList() {
        return CollectionUtils2.emptyList();
    }
}
