/*
 * Holds DependentValue models parsed from a JSON array, one per array entry in array order. The
 * Object-typed contains, indexOf, lastIndexOf and remove(Object) first check the argument's type
 * and answer false or -1 for anything else. Otherwise they pass to the matching Exact method,
 * which calls the ArrayList version.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemList2 extends ArrayList<DependentValue> {
    public ItemList2(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        // The check keeps an empty array from running the do-while body once at index 0.
        if (length > 0) {
            int next = 0;

            do {
                int index = next++;
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, index);
                // Each entry must be a JSON object; a null lookup result throws and aborts
                // construction.
                Intrinsics.checkNotNull(item);
                this.add(new DependentValue(item));
            } while (next < length);
        }

    }

    public boolean containsExact(DependentValue dependentValue) {
        return super.contains(dependentValue);
    }

    public final boolean contains(Object element) {
        return element instanceof DependentValue ? this.containsExact((DependentValue) element) :
            false;
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfExact(DependentValue dependentValue) {
        return super.indexOf(dependentValue);
    }

    public final int indexOf(Object element) {
        return element instanceof DependentValue ? this.indexOfExact((DependentValue)element):  -1;
    }

    public int lastIndexOfExact(DependentValue dependentValue) {
        return super.lastIndexOf(dependentValue);
    }

    public final int lastIndexOf(Object element) {
        return element instanceof DependentValue ? this.lastIndexOfExact((DependentValue)element):
            -1;
    }

    public boolean removeExact(DependentValue dependentValue) {
        return super.remove(dependentValue);
    }

    public final boolean remove(Object element) {
          return element instanceof DependentValue ? this.removeExact((DependentValue)element) : false;
    }

    public final int size() {
        // size goes through getCount to super.size(), so making getCount call this.size() would
        // recurse without end.
        return this.getCount();
    }
}
