/*
 * A RecyclerView adapter over a list supplied by the caller, which it counts, searches and updates
 * in place with a change notification. The list reference is stored directly, so any edits made
 * elsewhere show up in getItemCount.
 */
package app.feed;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ComparableListAdapter<T extends Comparable, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    protected final List<T> items;

    protected ComparableListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Linear equals scan from index 0; item must be non-null because equals is called on it.
     */
    public int indexOfItem(T item) {
        int i = 0;
        while (true) {
            if (i >= items.size()) {
                return -1;
            }
            int next = i + 1;
            if (item.equals(items.get(i))) {
                return i;
            }
            i = next;
        }
    }

    /**
     * Null or absent items are ignored, and only the matched position is rebound.
     */
    public void replaceItem(T item) {
        if (item != null) {
            int idx = indexOfItem(item);
            if (idx != -1) {
                items.set(idx, item);
                notifyItemChanged(idx);
            }
        }
    }
}
