/*
 * A list of EngagementItem built from a JSON array in array order. It adds named wrappers that
 * forward to ArrayList's search, size and removal methods.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class EngagementItemList extends ArrayList<EngagementItem> {
    public EngagementItemList() {
    }

    public boolean containsItem(EngagementItem item) {
        return super.contains(item);
    }

    /**
     * Linear scan with areEqual, which allows nulls and otherwise uses equals. It returns the
     * first match: an item at indexes 0 and 3 gives 0, and an absent item gives -1.
     */
    public final int findIndex(EngagementItem item) {
        int size = size();
        for (int i = 0; i < size; i++) {
            if (Intrinsics.areEqual(item, get(i))) {
                return i;
            }
        }
        return -1;
    }

    public int getSize() {
        return super.size();
    }

    public int indexOfItem(EngagementItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOfItem(EngagementItem item) {
        return super.lastIndexOf(item);
    }

    public boolean removeItem(EngagementItem item) {
        return super.remove(item);
    }

    /**
     * An empty array gives an empty list. If getObjectAt returns null for any element,
     * checkNotNull throws and no list is produced.
     */
    public EngagementItemList(JSONArray engagementItems) {
        super();
        int length = engagementItems.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = JsonHelper.INSTANCE.getObjectAt(engagementItems, i);
            Intrinsics.checkNotNull(item);
            this.add(new EngagementItem(item));
        }
    }
}
