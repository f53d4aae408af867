package app.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list helpers over Predicate, Mapper and Reducer. Every result keeps the input order.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /** The items the predicate accepts, as a new list. */
    public static <T> List<T> select(Iterable<T> items, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Same as select. */
    public static <T> List<T> filter(Iterable<T> items, Predicate<? super T> predicate) {
        return select(items, predicate);
    }

    /** The first item the predicate accepts, or null. */
    public static <T> T find(Iterable<T> items, Predicate<? super T> predicate) {
        for (T item : items) {
            if (predicate.apply(item)) {
                return item;
            }
        }
        return null;
    }

    /** Each item mapped, as a new list. */
    public static <I, O> List<O> map(Iterable<I> items, Mapper<? super I, ? extends O> mapper) {
        List<O> result = new ArrayList<>();
        for (I item : items) {
            result.add(mapper.map(item));
        }
        return result;
    }

    /** Starts from initial and folds every item in with the reducer. */
    public static <I, R> R reduce(Iterable<I> items, Reducer<? super I, R> reducer, R initial) {
        R reduced = initial;
        for (I item : items) {
            reduced = reducer.reduce(item, reduced);
        }
        return reduced;
    }
}
