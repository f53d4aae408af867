/*
 * Holds Link objects, either empty or built one per element of a JSON array, with a helper for the
 * single-element case. As in the other typed lists, contains, indexOf, lastIndexOf and remove
 * reject arguments that are not Link with false or -1 and otherwise defer to the ArrayList
 * versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StopList extends ArrayList<Link> {
    public StopList() {
    }

    // Builds one entry per JSON object in the array.
    public StopList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int i = 0;
        int length = post.length();
        if (length > 0) {
            do {
                i++;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(post, i-1);
                // A null element from getObjectAt throws NullPointerException here and no list is
                // returned.
                Intrinsics.checkNotNull(objectAt);
                add(new Link(objectAt));
            } while (i < length);
        }
    }

    public boolean containsStop(Link link) {
        return super.contains((Object) link);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Link) {
            return containsStop((Link) obj);
        }
        return false;
    }

    public int count() {
        // Calls super.size because size() forwards here; calling size() instead would recurse.
        return super.size();
    }

    // The only element when the list holds exactly one, else null.
    public final Link single() {
        Link link;
        // Size 0 and size 2 both give null, so null does not tell an empty list from a longer one.
        if (size() == 1) {
            link = get(0);
        } else {
            link = null;
        }
        return link;
    }

    public int indexOfStop(Link link) {
        return super.indexOf((Object) link);
    }

    public int lastIndexOfStop(Link link) {
        return super.lastIndexOf((Object) link);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Link) {
            return indexOfStop((Link) obj);
        }
        return -1;
    }

    public boolean removeStop(Link link) {
        return super.remove((Object) link);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Link) {
            return lastIndexOfStop((Link) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Link) {
            // remove(int) is not overridden, so removal by index bypasses this type check.
            return removeStop((Link) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }
}
