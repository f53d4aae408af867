/*
 * Holds Group entries parsed in order from a JSON array, on top of ArrayList. The Object-typed
 * contains, indexOf, lastIndexOf and remove return false or -1 for non-Group arguments before
 * forwarding to typed helpers that call ArrayList.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import app.json.JsonHelper;
import app.json.Json;
import org.json.JSONArray;
import org.json.JSONObject;

public final class GroupList extends ArrayList<Group> {
    public GroupList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post,"post");
        int len = post.length();
        // Runs only for a non-empty array. A null result from getObjectAt throws at checkNotNull,
        // so no partially built list is returned.
        if (len > 0) {
            int i = 0;
            do {
                int next;
                next = i + 1;
                JSONObject json = Json.INSTANCE.getObjectAt(post,i);
                Intrinsics.checkNotNull(json);
                add(new Group(json));
                i = next;
            } while (i < len);
        }

    }

    public boolean containsGroup(Group group) {
        return super.contains(group);
    }

    public boolean contains(Object obj) {
        if (obj instanceof Group) {
            return containsGroup((Group)obj);
        } else {
            return false;
        }
    }

    public int count() {
        return super.size();
    }

    public int indexOfGroup(Group group) {
        return super.indexOf(group);
    }

    public int indexOf(Object obj) {
        if (obj instanceof Group) {
            return indexOfGroup((Group)obj);
        } else {
            return -1;
        }
    }

    public int lastIndexOfGroup(Group group) {
        return super.lastIndexOf(group);
    }

    public int lastIndexOf(Object obj) {
        if (obj instanceof Group) {
            return lastIndexOfGroup((Group)obj);
        } else {
            return -1;
        }
    }

    public boolean removeGroup(Group group) {
        return super.remove(group);
    }

    /**
     * Only remove(Object) is overridden; positional remove(int) is untouched.
     */
    public boolean remove(Object obj) {
        if (obj instanceof Group) {
            return removeGroup((Group)obj);
        } else {
            return false;
        }
    }

    /**
     * size delegates to count, which must keep calling super.size(); calling size from count would
     * recurse forever.
     */
    public int size() {
        return count();
    }
}
