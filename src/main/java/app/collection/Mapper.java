package app.collection;

/**
 * Turns one item into another, used by CollectionUtil.map.
 */
public abstract class Mapper<I, O> {
    public abstract O map(I input);
}
