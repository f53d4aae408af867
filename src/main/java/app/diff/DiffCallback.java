package app.diff;

/**
 * Tells whether two items stand for the same entry, so a list can replace one with the other.
 */
public interface DiffCallback<T> {
    boolean isSameItem(T t1, T t2);
}
