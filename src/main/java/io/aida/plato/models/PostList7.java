/*
 * Builds a sorted list of active CourseItem entries from a JSON array and, like the other typed
 * lists, routes Object-typed contains, indexOf, lastIndexOf and remove through CourseItem
 * overloads that reject other types.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList7 extends ArrayList<CourseItem> {
    public PostList7(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        if (length > 0) {
            int i = 0;
            do {
                // i is raised first, so i - 1 walks indices 0 to length - 1.
                i++;
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                JSONObject objectAt = jsonHelper.getObjectAt(post, i - 1);
                Intrinsics.checkNotNull(objectAt);
                CourseItem courseItem = new CourseItem(objectAt);
                // Inactive items are dropped, so the list can be shorter than the array, or empty
                // when no item is active.
                if (courseItem.isActive()) {
                    add(courseItem);
                }
            } while (i < length);
        }
        // Sorting uses CourseItem's natural order and runs once, after filtering; items added
        // later through add are not re-sorted.
        Collections.sort(this);
    }

    public boolean contains(CourseItem courseItem) {
        return super.contains((Object) courseItem);
    }

    @Override
    public final boolean contains(Object o) {
        if (!(o instanceof CourseItem)) {
            return false;
        }
        return contains((CourseItem) o);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(CourseItem courseItem) {
        return super.indexOf((Object) courseItem);
    }

    public int lastIndexOf(CourseItem courseItem) {
        return super.lastIndexOf((Object) courseItem);
    }

    public boolean remove(CourseItem courseItem) {
        return super.remove((Object) courseItem);
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof CourseItem)) {
            return -1;
        }
        return indexOf((CourseItem) o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof CourseItem)) {
            return -1;
        }
        return lastIndexOf((CourseItem) o);
    }

    @Override
    public final boolean remove(Object o) {
        // A non-CourseItem argument, null included, leaves the list unchanged and answers false.
        if (!(o instanceof CourseItem)) {
            return false;
        }
        return remove((CourseItem) o);
    }

    @Override
    public final int size() {
        return getSize();
    }
}
