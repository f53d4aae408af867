/*
 * A list of GalleryItem built from a JSON array and sorted once after loading by GalleryItem's
 * natural ordering. It adds named wrappers around ArrayList's search, size and removal methods.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SortedItemList extends ArrayList<GalleryItem> {
    /**
     * Starts empty and unsorted, and no ordering is applied to later additions.
     */
    public SortedItemList() {
    }

    public SortedItemList(JSONArray post) {
        super();
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(item);
            this.add(new GalleryItem(item));
        }

        // Sorting happens only here, so items added later are not placed in order.
        // Collections.sort is stable, so equal items keep their array order.
        Collections.sort(this);
    }

    public boolean containsItem(GalleryItem item) {
        return super.contains(item);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOfItem(GalleryItem item) {
        return super.indexOf(item);
    }

    public int lastIndexOfItem(GalleryItem item) {
        return super.lastIndexOf(item);
    }

    public boolean removeItem(GalleryItem item) {
        return super.remove(item);
    }
}
