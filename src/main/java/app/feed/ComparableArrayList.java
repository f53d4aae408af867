/*
 * A list of Comparable items whose contains, indexOf, lastIndexOf and remove reject any argument
 * that is not Comparable, returning false or -1. Other arguments go to overridable base* hooks,
 * which by default call the plain ArrayList behaviour. Subclasses supply copyEmpty, which
 * filterByText fills with matching items. getLastCursor turns the last item into a paging cursor
 * string, and indexOfItem and indexOfMatching scan the list linearly, by equality or by a
 * DiffCallback.
 */
package app.feed;

import app.diff.DiffCallback;

import io.aida.plato.models.DatedItem;
import io.aida.plato.models.Job;
import io.aida.plato.models.ListFilter;
import io.aida.plato.models.Rankable;
import io.aida.plato.models.StringPredicate;
import io.aida.plato.models.TimestampedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public abstract class ComparableArrayList<T extends Comparable<? super T>> extends ArrayList<T> {
    public ComparableArrayList(Collection<? extends T> collection) {
        super(collection);
    }

    /**
     * Must return a new list of the same concrete type; filterByText uses it to collect its
     * results.
     */
    public abstract ComparableArrayList<T> copyEmpty();

    public ComparableArrayList() {
    }

    /**
     * Overridable membership hook behind the final contains; by default it uses ArrayList
     * equality.
     */
    public boolean containsItem(Comparable<?> item) {
        return super.contains(item);
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Comparable)) {
            return false;
        }
        return containsItem((Comparable) obj);
    }

    // Lists whose items cannot be matched against text come back unfiltered.
    public final ComparableArrayList<T> filterByText(String text) {
        ComparableArrayList<T> copy = copyEmpty();
        // Clears the copy in case copyEmpty hands back a list that already holds items, so only
        // matches end up in it.
        copy.retainAll(new ArrayList<>());
        Iterator<T> it = iterator();
        while (true) {
            if (!it.hasNext()) {
                return copy;
            }
            T item = it.next();
            if (item instanceof StringPredicate) {
                if (((StringPredicate) item).matches(text)) {
                    copy.add(item);
                }
            } else {
                // Returning here drops any matches gathered so far, so a single item that is not a
                // StringPredicate makes the whole list come back.
                return this;
            }
        }
    }

    public final ArrayList<T> getSimilarTo(T item) {
        return new ListFilter<T>().elementsAbove(this, item);
    }

    /**
     * The cursor comes only from the last item, and its type is tested in this order, so an item
     * that implements several types uses the first match; an empty list or an unknown type gives
     * null.
     */
    public final String getLastCursor() {
        if (size() > 0) {
            Comparable item = (Comparable) get(size() - 1);
            if (item instanceof TimestampedItem) {
                // Milliseconds are cut to whole seconds, e.g. a timestamp of 1,700,500 ms gives
                // "1700".
                return String.valueOf(((TimestampedItem) item).getTimestamp().getTime() / 1000);
            }
            if (item instanceof DatedItem) {
                return String.valueOf(((DatedItem) item).getScheduledTime().toEpochSecond());
            }
            if (item instanceof Job) {
                // Jobs add one second to their scheduled time, so a job scheduled at 999 s yields
                // the cursor "1000".
                return String.valueOf(((Job) item).getScheduledTime().toEpochSecond() + 1L);
            }
            if (item instanceof Rankable) {
                return String.valueOf(((Rankable) item).getRank());
            }
        }
        return null;
    }

    /**
     * Linear scan with Objects.equals, so a null item matches the first null element; returns -1
     * for an empty list or when nothing matches.
     */
    public final int indexOfItem(T item) {
        int size = size();
        if (size > 0) {
            int i = 0;
            while (true) {
                int next = i + 1;
                if (Objects.equals(item, get(i))) {
                    return i;
                }
                if (next >= size) {
                    break;
                }
                i = next;
            }
        }
        return -1;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Comparable)) {
            return -1;
        }
        return baseIndexOf((Comparable) obj);
    }

    /**
     * Same scan as indexOfItem, but the matcher's isSameItem decides the match, for example the
     * same item with changed contents; the raw cast lets each element be passed as Object.
     */
    public final int indexOfMatching(T item, DiffCallback<T> matcher) {
        int size = size();
        if (size <= 0) {
            return -1;
        }
        int i = 0;
        while (true) {
            int next = i + 1;
            Object obj = get(i);
            if (((DiffCallback) matcher).isSameItem(item, obj)) {
                return i;
            }
            if (next >= size) {
                return -1;
            }
            i = next;
        }
    }

    /**
     * Final, so subclasses can change the count only through baseSize.
     */
    @Override
    public final int size() {
        return baseSize();
    }

    public int baseSize() {
        return super.size();
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Comparable)) {
            return -1;
        }
        return baseLastIndexOf((Comparable) obj);
    }

    public int baseIndexOf(Comparable<?> comparable) {
        return super.indexOf(comparable);
    }

    public int baseLastIndexOf(Comparable<?> comparable) {
        return super.lastIndexOf(comparable);
    }

    public boolean baseRemove(Comparable<?> comparable) {
        return super.remove(comparable);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof Comparable)) {
            return false;
        }
        return baseRemove((Comparable) obj);
    }
}
