/*
 * Holds a list of DependentField objects, one per element of a JSON array, kept in array order.
 * The Object-typed contains, indexOf, lastIndexOf and remove answer false or -1 for anything that
 * is not a DependentField. Otherwise they hand over to typed methods that call the ArrayList
 * implementations.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList3 extends ArrayList<DependentField> {
    public PostList3(final JSONArray array) {
        super();
        Intrinsics.checkNotNullParameter(array, "post");
        final int count = array.length();
        if (count > 0) {
            int i = 0;
            do {
                final int leaf = i + 1;
                // Each element must be a JSON object. A null from getObjectAt fails the check and
                // aborts construction, and an empty array leaves the list empty.
                final JSONObject json = JsonHelper.INSTANCE.getObjectAt(array, i);
                Intrinsics.checkNotNull(json);
                this.add(new DependentField(json));
                if (leaf >= count) {
                    break;
                }
                i = leaf;
            }
            while (true);
        }
    }

    public final boolean contains(final Object obj) {
        if (!(obj instanceof DependentField)) {
            return false;
        }
        return this.containsPost((DependentField) obj);
    }

    public boolean containsPost(final DependentField dependentField) {
        return super.contains(dependentField);
    }

    /**
     * Uses super.size() because size() delegates here. Calling size() instead would recurse
     * endlessly.
     */
    public int getPostCount() {
        return super.size();
    }

    public final int indexOf(final Object obj) {
        if (!(obj instanceof DependentField)) {
            return -1;
        }
        return this.indexOfPost((DependentField) obj);
    }

    public int indexOfPost(final DependentField dependentField) {
        return super.indexOf(dependentField);
    }

    public final int lastIndexOf(final Object obj) {
        if (!(obj instanceof DependentField)) {
            return -1;
        }
        return this.lastIndexOfPost((DependentField) obj);
    }

    public int lastIndexOfPost(final DependentField dependentField) {
        return super.lastIndexOf(dependentField);
    }

    public final boolean remove(final Object obj) {
        if (!(obj instanceof DependentField)) {
            return false;
        }
        return this.removePost((DependentField) obj);
    }

    public boolean removePost(final DependentField dependentField) {
        return super.remove(dependentField);
    }

    public final int size() {
        return this.getPostCount();
    }
}
