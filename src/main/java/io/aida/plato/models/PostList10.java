/*
 * Parses a JSON array into an ordered list of ColumnSection, one per element. The Object-typed
 * contains, indexOf, lastIndexOf and remove reject arguments that are not ColumnSection with false
 * or -1 and otherwise hand off to typed methods backed by ArrayList. size goes through getCount.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class PostList10 extends ArrayList<ColumnSection> {
    public PostList10(JSONArray posts) {
        super();
        Intrinsics.checkNotNullParameter(posts, "post");
        int length = posts.length();
        // Each element must be a JSON object; a null from getObjectAt makes checkNotNull throw,
        // and no list is returned.
        if (length > 0) {
            int i = 0;
            do {
                int _i = i;
                i = _i + 1;

                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(posts, _i);
                Intrinsics.checkNotNull(obj);
                super.add(new ColumnSection(obj));
            } while (i < length);
        }
    }

    public boolean containsPost(ColumnSection obj) {
        return super.contains(obj);
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof ColumnSection)) {
            return false;
        }
        return containsPost((ColumnSection) obj);
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfPost(ColumnSection obj) {
        return super.indexOf(obj);
    }

    /**
     * Returns -1 for a null argument too, since null is not an instance of ColumnSection.
     */
    public final int indexOf(Object obj) {
        if (!(obj instanceof ColumnSection)) {
            return -1;
        }
        return indexOfPost((ColumnSection) obj);
    }

    public int lastIndexOfPost(ColumnSection obj) {
        return super.lastIndexOf(obj);
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof ColumnSection)) {
            return -1;
        }
        return lastIndexOfPost((ColumnSection) obj);
    }

    public boolean removePost(ColumnSection obj) {
        return super.remove(obj);
    }

    public final boolean remove(Object obj) {
        if (!(obj instanceof ColumnSection)) {
            return false;
        }
        return removePost((ColumnSection) obj);
    }

    /**
     * getCount reads super.size, so this override does not call itself.
     */
    public final int size() {
        return getCount();
    }
}
