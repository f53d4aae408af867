/*
 * PostList4 is a ComparableArrayList of Job that can be built empty, from another collection, or
 * from a JSON array with one Job per object in array order.
 */
package io.aida.plato.models;

import java.util.Collection;

import app.feed.ComparableArrayList;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList4 extends ComparableArrayList<Job> {
    public PostList4() {
    }

    @Override
    public PostList4 copyEmpty() {
        // Returns a copy that holds every job of this list, made through the collection
        // constructor.
        return new PostList4(this);
    }

    public PostList4(Collection<? extends Job> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    public PostList4(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int i = 0;
        int length = post.length();
        // An empty array skips the do-while; a null object makes checkNotNull throw.
        if (length > 0) {
            do {
                int next = i + 1;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(obj);
                add(new Job(obj));
                i = next;
            } while (i < length);
        }
    }
}
