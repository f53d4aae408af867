package app.collection;

/**
 * A test on one item, used by CollectionUtil.select, filter and find.
 */
public abstract class Predicate<T> {
    public abstract boolean apply(T input);
}
