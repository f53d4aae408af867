/*
 * Parses Post entries into a ComparableArrayList, from a collection or a JSON array, and sorts
 * them by Post's natural order.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.feed.ComparableArrayList;
import json.JsonHelper;

public final class PostList extends ComparableArrayList<Post> {
    public PostList() {
    }

    public PostList(Collection<Post> collection) {
        super(collection);
        Collections.sort(this);
    }

    @Override
    public ComparableArrayList<Post> copyEmpty() {
        // Returns a new PostList that holds every post of this one, re-sorted by the collection
        // constructor.
        return new PostList(this);
    }

    public PostList(JSONArray post) {
        super();
        int length = post.length();
        if (length > 0) {
            int i = 0;
            do {
                int nextIndex = i + 1;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(post, i);
                Objects.requireNonNull(objectAt);
                add(new Post(objectAt));
                i = nextIndex;
            } while (i < length);
        }
        // Sorting runs after all elements are parsed, so JSON order does not decide list order.
        Collections.sort(this);
    }
}
