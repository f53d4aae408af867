/*
 * Holds Section entries parsed in order from a JSON array, on top of ArrayList. The Object-typed
 * contains, indexOf, lastIndexOf and remove return false or -1 for non-Section arguments and
 * otherwise forward to typed helpers that call ArrayList.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import app.json.JsonHelper;
import app.json.Json;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList5 extends ArrayList<Section> {
    public PostList5(JSONArray post) {
        Intrinsics.checkNotNullParameter(post,"post");
        int len = post.length();
        // Skipped for an empty array. Each element must come back non-null from getObjectAt, or
        // checkNotNull throws and construction fails.
        if (len > 0) {
            int i = 0;
            do {
                int next;
                next = i + 1;
                JSONObject json = Json.INSTANCE.getObjectAt(post,i);
                Intrinsics.checkNotNull(json);
                add(new Section(json));
                i = next;
            } while (i < len);
        }

    }

    public boolean containsPost(Section section) {
        return super.contains(section);
    }

    public boolean contains(Object obj) {
        if (obj instanceof Section) {
            return containsPost((Section)obj);
        } else {
            return false;
        }
    }

    public int count() {
        return super.size();
    }

    public int indexOfPost(Section section) {
        return super.indexOf(section);
    }

    public int indexOf(Object obj) {
        if (obj instanceof Section) {
            return indexOfPost((Section)obj);
        } else {
            return -1;
        }
    }

    public int lastIndexOfPost(Section section) {
        return super.lastIndexOf(section);
    }

    public int lastIndexOf(Object obj) {
        if (obj instanceof Section) {
            return lastIndexOfPost((Section)obj);
        } else {
            return -1;
        }
    }

    public boolean removePost(Section section) {
        return super.remove(section);
    }

    /**
     * Only remove(Object) is overridden; remove(int) by position still goes straight to ArrayList.
     */
    public boolean remove(Object obj) {
        if (obj instanceof Section) {
            return removePost((Section)obj);
        } else {
            return false;
        }
    }

    /**
     * size delegates to count, which calls super.size(); count must not call size, or the two
     * would recurse forever.
     */
    public int size() {
        return count();
    }
}
