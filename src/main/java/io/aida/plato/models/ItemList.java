/*
 * Holds a list of EventDetails parsed from a JSON array, kept in array order. The Object-typed
 * contains, indexOf, lastIndexOf and remove return false or -1 for arguments that are not
 * EventDetails. Otherwise they pass to typed methods that call the ArrayList versions.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemList extends ArrayList<EventDetails> {
    public ItemList() {
    }

    public final boolean contains(final Object obj) {
        if (!(obj instanceof EventDetails)) {
            return false;
        }
        return this.containsItem((EventDetails) obj);
    }

    public boolean containsItem(final EventDetails eventDetails) {
        return super.contains(eventDetails);
    }

    /**
     * Must call super.size(), because size() calls this method. Calling size() here would recurse
     * without end.
     */
    public int getCount() {
        return super.size();
    }

    /**
     * Returns the element only when the list holds exactly one. An empty list, or one with two or
     * more items, gives null.
     */
    public final EventDetails getSingleItem() {
        if (this.size() == 1) {
            return this.get(0);
        }
        return null;
    }

    public final int indexOf(final Object obj) {
        if (!(obj instanceof EventDetails)) {
            return -1;
        }
        return this.indexOfItem((EventDetails) obj);
    }

    public int indexOfItem(final EventDetails eventDetails) {
        return super.indexOf(eventDetails);
    }

    public final int lastIndexOf(final Object obj) {
        if (!(obj instanceof EventDetails)) {
            return -1;
        }
        return this.lastIndexOfItem((EventDetails) obj);
    }

    public int lastIndexOfItem(final EventDetails eventDetails) {
        return super.lastIndexOf(eventDetails);
    }

    public final boolean remove(final Object obj) {
        if (!(obj instanceof EventDetails)) {
            return false;
        }
        return this.removeItem((EventDetails) obj);
    }

    public boolean removeItem(final EventDetails eventDetails) {
        return super.remove(eventDetails);
    }

    public final int size() {
        return this.getCount();
    }

    /**
     * Each array element must be a JSON object. An element for which getObjectAt returns null
     * fails the check and aborts construction. An empty array leaves the list empty.
     */
    public ItemList(final JSONArray array) {
        super();
        Intrinsics.checkNotNullParameter(array, "post");
        final int count = array.length();
        if (count > 0) {
            int i = 0;
            do {
                final int leaf = i + 1;
                final JSONObject json = JsonHelper.INSTANCE.getObjectAt(array, i);
                Intrinsics.checkNotNull(json);
                this.add(new EventDetails(json));
                if (leaf >= count) {
                    break;
                }
                i = leaf;
            }
            while (true);
        }
    }
}
