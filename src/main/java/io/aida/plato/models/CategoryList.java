/*
 * Holds AuthConfig entries parsed in order from a JSON array, on top of ArrayList. The
 * Object-typed contains, indexOf, lastIndexOf and remove first test the argument's type. They
 * answer false or -1 for anything that is not an AuthConfig, and otherwise forward to typed
 * helpers that call ArrayList directly.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import app.json.JsonHelper;
import app.json.Json;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryList extends ArrayList<AuthConfig> {
    public CategoryList(JSONArray categories) {
        Intrinsics.checkNotNullParameter(categories,"categories");
        int len = categories.length();
        // The do-while runs only for a non-empty array. Each element must come back non-null from
        // getObjectAt, or checkNotNull throws and no list is returned.
        if (len > 0) {
            int i = 0;
            do {
                int next;
                next = i + 1;
                JSONObject json = Json.INSTANCE.getObjectAt(categories,i);
                Intrinsics.checkNotNull(json);
                add(new AuthConfig(json));
                i = next;
            } while (i < len);
        }

    }

    public boolean containsCategory(AuthConfig category) {
        return super.contains(category);
    }

    public boolean contains(Object obj) {
        if (obj instanceof AuthConfig) {
            return containsCategory((AuthConfig)obj);
        } else {
            return false;
        }
    }

    public int count() {
        return super.size();
    }

    public int indexOfCategory(AuthConfig category) {
        return super.indexOf(category);
    }

    public int indexOf(Object obj) {
        if (obj instanceof AuthConfig) {
            return indexOfCategory((AuthConfig)obj);
        } else {
            return -1;
        }
    }

    public int lastIndexOfCategory(AuthConfig category) {
        return super.lastIndexOf(category);
    }

    public int lastIndexOf(Object obj) {
        if (obj instanceof AuthConfig) {
            return lastIndexOfCategory((AuthConfig)obj);
        } else {
            return -1;
        }
    }

    public boolean removeCategory(AuthConfig category) {
        return super.remove(category);
    }

    /**
     * Only remove(Object) is overridden; remove(int) by position still goes straight to ArrayList.
     */
    public boolean remove(Object obj) {
        if (obj instanceof AuthConfig) {
            return removeCategory((AuthConfig)obj);
        } else {
            return false;
        }
    }

    /**
     * size goes through count, which calls super.size(). count must keep calling the superclass,
     * because calling size there would recurse without end.
     */
    public int size() {
        return count();
    }
}
