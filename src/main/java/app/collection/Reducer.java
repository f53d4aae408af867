package app.collection;

/**
 * Folds one item into the running result, used by CollectionUtil.reduce.
 */
public abstract class Reducer<I, R> {
    public abstract R reduce(I input, R reduced);
}
