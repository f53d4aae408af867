// Stand-in for androidx.databinding's ObservableArrayList (databinding-runtime is not served as a library here): an
// ArrayList that calls its list-changed callbacks on add, set, remove and clear.
package androidx.databinding;

import java.util.ArrayList;
import java.util.List;

/**
 * addAll and removeRange are not overridden in this stub, so they change the list without calling
 * any callback, unlike the databinding ObservableArrayList, which reports them as inserted or
 * removed ranges.
 */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private final List<OnListChangedCallback> callbacks = new ArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean add(T item) {
        super.add(item);
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) callback.onItemRangeInserted(this, size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T item) {
        super.add(index, item);
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) callback.onItemRangeInserted(this, index, 1);
    }

    @Override
    public T set(int index, T item) {
        T old = super.set(index, item);
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) callback.onItemRangeChanged(this, index, 1);
        return old;
    }

    @Override
    public T remove(int index) {
        T old = super.remove(index);
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) callback.onItemRangeRemoved(this, index, 1);
        return old;
    }

    @Override
    public boolean remove(Object item) {
        int index = indexOf(item);
        if (index < 0) return false;
        remove(index);
        return true;
    }

    @Override
    public void clear() {
        int size = size();
        super.clear();
        if (size > 0) {
            for (OnListChangedCallback callback : new ArrayList<>(callbacks)) callback.onItemRangeRemoved(this, 0, size);
        }
    }
}
