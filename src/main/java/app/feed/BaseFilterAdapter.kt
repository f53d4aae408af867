/*
 * Keeps a paged list in three lists. items holds everything loaded, and visibleItems holds the
 * part of items matching the text filter, which is what the RecyclerView shows. pendingItems holds
 * newer data that waits until the user taps the new-data button, whose tap calls reset to swap it
 * in. Pages added through addItems go after the last item, and setPendingItems stages data and
 * reveals the button. Whenever the shown list is at most AppConfig.maxItemsPerPage long and the
 * EndlessScrollListener has more, loadMore is requested.
 */
package app.feed

import android.content.Context
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.config.OrganisationLevel
import app.ui.base.StringResolver
import app.util.StringUtils
import app.diff.DiffCallback
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

abstract class BaseFilterAdapter<T : Comparable<T>, V : RecyclerView.ViewHolder>
constructor(
    private val context: Context, level: OrganisationLevel, collection: ComparableArrayList<T>?,
    private val listener: EndlessScrollListener, layout: View
) : RecyclerView.Adapter<V>() {
    private val pendingItems: ComparableArrayList<T>
    private val newDataButton: Button?
    private val recyclerView: RecyclerView?
    val items: ComparableArrayList<T>
    val visibleItems: ComparableArrayList<T>
    private var filter = ""

    /**
     * A null collection throws at once. recyclerView is looked up before reset runs, because
     * reset's refresh scrolls the list and may call the listener.
     */
    init {
        if (collection == null) {
            throw RuntimeException("Don't set null collection")
        }

        listener.setListener(this)
        val stringProvider = StringResolver(context, level)
        newDataButton = layout.findViewById(R.id.new_data)
        items = collection.copyEmpty()
        visibleItems = collection.copyEmpty()
        pendingItems = collection.copyEmpty()
        recyclerView = layout.findViewById(R.id.list)
        reset()

        newDataButton?.text = stringProvider.getString("global.labels.new_items")
        newDataButton?.visibility = View.GONE
        newDataButton?.setOnClickListener {
            newDataButton.visibility = View.GONE
            reset()
        }
    }

    open fun onRangeChanged(start: Int, count: Int) {}

    /**
     * Returns true when source is empty or when an empty target received all of source. Returns
     * false when both already hold items, which tells callers to append instead.
     */
    private fun addAllIfEmpty(target: ComparableArrayList<T>, source: ComparableArrayList<T>, notify: Boolean): Boolean {
        val insertIndex = source.size
        if (insertIndex > 0) {
            if (target.size > 0) {
                return false
            }

            target.addAll(source)
            if (notify) {
                notifyItemRangeInserted(0, insertIndex)
            }
        }
        return true
    }

    /**
     * Appends only what source.getSimilarTo returns for target's last element. Does nothing when
     * either list is empty, and also notifies the former last row as changed.
     */
    private fun insertAfterLast(target: ComparableArrayList<T>, source: ComparableArrayList<T>, notify: Boolean) {
        val sourceInsertIndex = source.size
        if (sourceInsertIndex > 0) {
            val targetInsertIndex = target.size

            if (targetInsertIndex > 0) {
                val lastItem = target[targetInsertIndex - 1]
                val newItems: ArrayList<T> = source.getSimilarTo(lastItem)

                if (newItems.size > 0) {
                    target.addAll(newItems)
                    if (notify) {
                        if (targetInsertIndex != 0) {
                            notifyItemChanged(targetInsertIndex - 1)
                        }
                        notifyItemRangeInserted(targetInsertIndex, newItems.size)
                    }
                }
            }
        }
    }

    private fun notifyListenerIfNeeded() {
        // Checks the shown count, so a filter that hides most items still asks for another page.
        if (visibleItems.size <= AppConfig.maxItemsPerPage && listener.isMoreAvailable) {
            listener.loadMore()
        }
    }

    /**
     * Fills items, then visibleItems with the filtered data, but only while items is empty. Only
     * the visible insert is notified, because that is the list the RecyclerView shows.
     */
    private fun applyBaseItems(newItems: ComparableArrayList<T>): Boolean {
        if (addAllIfEmpty(items, newItems, false)) {
            addAllIfEmpty(visibleItems, if (filter != "") newItems.filterByText(filter) else newItems, true)
            return true
        }
        return false
    }

    private fun refresh() {
        // This is a full rebind that also resumes the listener and jumps back to the top. Every
        // whole-list replacement ends here.
        notifyDataSetChanged()
        listener.resume()
        notifyListenerIfNeeded()
        recyclerView?.smoothScrollToPosition(0)
    }

    /**
     * Compares element by element from index 0. With items [a, b, c], the list [a, b] gives true,
     * [a, x] gives false, [] gives true, and any longer list gives false.
     */
    private fun isPrefixOf(items: ComparableArrayList<T>): Boolean {
        if (items.size <= this.items.size) {
            if (items.size - 1 >= 0) {
                for (i in 0..items.size - 1) {
                    if (items[i] != this.items[i]) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    fun addItems(items: ComparableArrayList<T>) {
        // The first items fill an empty list (a search's first answer); later ones append after the last.
        if (applyBaseItems(items)) return
        // items is not shown, so it grows without notifications. visibleItems gets the filtered
        // page, filled whole if the filter had left it empty.
        insertAfterLast(this.items, items, false)
        val filteredItems = if (filter != "") items.filterByText(filter) else items
        if (!addAllIfEmpty(visibleItems, filteredItems, true)) {
            insertAfterLast(visibleItems, filteredItems, true)
        }
        notifyListenerIfNeeded()
    }

    fun reset() {
        // retainAll with an empty list empties each list in place, keeping the same objects.
        // pendingItems is copied in but not cleared.
        visibleItems.retainAll(ArrayList())
        items.retainAll(ArrayList())
        items.addAll(pendingItems)
        visibleItems.addAll(if (StringUtils.isNotEmpty(filter)) pendingItems.filterByText(filter) else pendingItems)
        refresh()
    }

    fun remove(comparable: T?) {
        if (comparable == null) {
            return
        }

        // Each list is searched separately because the element may sit at a different index in
        // each. Only the visible removal is notified.
        val index = items.indexOfItem(comparable)
        if (index != -1) {
            items.removeAt(index)
        }

        val pendingIndex = pendingItems.indexOfItem(comparable)
        if (pendingIndex != -1) {
            pendingItems.removeAt(pendingIndex)
        }

        val visibleIndex = visibleItems.indexOfItem(comparable)
        if (visibleIndex != -1) {
            visibleItems.removeAt(visibleIndex)
            notifyItemRemoved(visibleIndex)
        }
    }

    fun update(comparable: T?) {
        if (comparable == null) {
            return
        }

        val index = items.indexOfItem(comparable)
        if (index != -1) {
            items[index] = comparable
        }

        val pendingIndex = pendingItems.indexOfItem(comparable)
        if (pendingIndex != -1) {
            pendingItems[pendingIndex] = comparable
        }

        val visibleIndex = visibleItems.indexOfItem(comparable)
        if (visibleIndex != -1) {
            visibleItems[visibleIndex] = comparable
            notifyItemChanged(visibleIndex)
        }
    }

    fun updateWith(comparable: T?, callback: DiffCallback<T>) {
        if (comparable == null) {
            return
        }

        // Works like update, except the position is found through callback instead of indexOfItem.
        val index = items.indexOfMatching(comparable, callback)
        if (index != -1) {
            items[index] = comparable
        }

        val pendingIndex = pendingItems.indexOfMatching(comparable, callback)
        if (pendingIndex != -1) {
            pendingItems[pendingIndex] = comparable
        }

        val visibleIndex = visibleItems.indexOfMatching(comparable, callback)
        if (visibleIndex != -1) {
            visibleItems[visibleIndex] = comparable
            notifyItemChanged(visibleIndex)
        }
    }

    /**
     * Works like reset, but with newCollection in place of pendingItems, which stays unchanged.
     */
    fun replaceAll(newCollection: ComparableArrayList<T>) {
        visibleItems.retainAll(ArrayList())
        items.retainAll(ArrayList())

        items.addAll(newCollection)
        visibleItems.addAll(if (StringUtils.isNotEmpty(filter)) newCollection.filterByText(filter) else newCollection)
        refresh()
    }

    /** The items shown (visibleItems), under the name some adapters use. */
    fun filtered(): ComparableArrayList<T> = visibleItems

    /**
     * The filter runs over items rather than what was shown, so widening it brings hidden items
     * back.
     */
    fun setFilter(filter: String) {
        this.filter = filter
        visibleItems.retainAll(ArrayList())
        visibleItems.addAll(items.filterByText(filter))

        refresh()
    }

    fun setPendingItems(items: ComparableArrayList<T>) {
        // While items is still empty, the data is shown at once. An empty list is dropped, and
        // neither case reveals the button.
        if (applyBaseItems(items)) {
            return
        }

        // Data that only repeats the start of what is loaded is ignored. With items [a, b, c],
        // staging [a, b] does nothing, while [z, a, b] replaces pendingItems and shows the button.
        if (isPrefixOf(items)) {
            return
        }

        pendingItems.retainAll(ArrayList())
        pendingItems.addAll(items)

        newDataButton?.visibility = View.VISIBLE
    }
}
