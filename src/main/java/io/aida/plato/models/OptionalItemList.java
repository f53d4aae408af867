/*
 * Holds CoverHolder models, empty or parsed from a JSON array one per entry in order, and adds
 * getSingle for callers that need exactly one element. Object-typed contains, indexOf, lastIndexOf
 * and remove(Object) answer false or -1 for non-CoverHolder arguments. Otherwise they pass to the
 * ArrayList versions through the Exact methods.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OptionalItemList extends ArrayList<CoverHolder> {
    public boolean containsExact(CoverHolder coverHolder) {
        return super.contains(coverHolder);
    }

    public final boolean contains(Object element) {
        return element instanceof CoverHolder ? this.containsExact((CoverHolder) element) : false;
    }

    /**
     * Returns the element only when the list holds exactly one; sizes 0 and 2 both give null, so
     * null does not tell an empty list from one with several entries.
     */
    public final CoverHolder getSingle() {
        CoverHolder result = null;
        if (this.size() == 1) {
            result = this.get(0);
        }

        return result;
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfExact(CoverHolder coverHolder) {
        return super.indexOf(coverHolder);
    }

    public final int indexOf(Object element) {
        return element instanceof CoverHolder? this.indexOfExact((CoverHolder)element) : -1;
    }

    public int lastIndexOfExact(CoverHolder coverHolder) {
        return super.lastIndexOf(coverHolder);
    }

    public final int lastIndexOf(Object element) {
        return element instanceof CoverHolder ? this.lastIndexOfExact((CoverHolder) element) : -1;
    }

    public boolean removeExact(CoverHolder coverHolder) {
        return super.remove(coverHolder);
    }

    public final boolean remove(Object element) {
        return element instanceof CoverHolder ? this.removeExact((CoverHolder) element) : false;
    }

    public final int size() {
        // Routed through getCount, which calls super.size(), so getCount must not call size.
        return this.getCount();
    }

    public OptionalItemList() {
    }

    public OptionalItemList(JSONArray post) {
        super();
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        // Skips the do-while for an empty array; each later entry must be an object or the null
        // check throws.
        if (length > 0) {
            int next = 0;

            do {
                int index = next++;
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, index);
                Intrinsics.checkNotNull(item);
                this.add(new CoverHolder(item));
            } while (next < length);
        }

    }
}
