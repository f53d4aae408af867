/*
 * TagList is a ComparableArrayList of Notification2, parsed one entry per JSON array object, in
 * order.
 */
package io.aida.plato.models;

import app.feed.ComparableArrayList;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TagList extends ComparableArrayList<Notification2> {
    public TagList() {
    }

    @Override
    public ComparableArrayList<Notification2> copyEmpty() {
        // Returns a new TagList holding every entry of this one, in the same order.
        TagList t = new TagList();
        t.addAll(this);
        return t;
    }

    public TagList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int i = 0;
        int length = post.length();
        // The guard skips the do-while for an empty array; a null object fails checkNotNull.
        if (length > 0) {
            do {
                int next = i + 1;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(obj);
                add(new Notification2(obj));
                i = next;
            } while (i < length);
        }
    }
}
