/*
 * A ComparableArrayList of Company objects, filled either from another collection or from a JSON
 * array of objects.
 */
package io.aida.plato.models;

import app.feed.ComparableArrayList;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import java.util.Collection;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList2 extends ComparableArrayList<Company> {
    @Override
    public ComparableArrayList<Company> copyEmpty() {
        return new PostList2(this);
    }

    public PostList2(Collection<Company> collection) {
        super(collection);
    }

    /**
     * Companies are added in array order. A null element from getObjectAt throws at checkNotNull.
     */
    public PostList2(JSONArray post) {
        super();
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(item);
            this.add(new Company(item));
        }
    }
}
