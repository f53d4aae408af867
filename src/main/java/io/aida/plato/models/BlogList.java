/*
 * Holds Blog models parsed from a JSON array, in array order, and finds one by identity with a
 * linear scan; copyEmpty returns a new BlogList that already holds every element of this one.
 */
package io.aida.plato.models;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class BlogList extends ComparableArrayList<Blog> {
    public BlogList() {
    }

    @Override
    public ComparableArrayList<Blog> copyEmpty() {
        BlogList blogList = new BlogList();
        blogList.addAll(this);
        return blogList;
    }

    /**
     * Returns the first blog whose identity equals id, or null when none does; any later duplicate
     * is never reached.
     */
    public final Blog findById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator<Blog> it = iterator();
        while (it.hasNext()) {
            Blog next = it.next();
            if (Intrinsics.areEqual(next.getIdentity(), id)) {
                return next;
            }
        }
        return null;
    }

    public BlogList(JSONArray blogs) {
        Intrinsics.checkNotNullParameter(blogs, "blogs");
        int length = blogs.length();
        if (length > 0) {
            int i = 0;
            // i is raised before use, so index i - 1 runs from 0 to length - 1; an entry that
            // getObjectAt returns as null makes checkNotNull throw.
            do {
                i++;
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                JSONObject objectAt = jsonHelper.getObjectAt(blogs, i - 1);
                Intrinsics.checkNotNull(objectAt);
                add(new Blog(objectAt));
            } while (i < length);
        }
    }
}
