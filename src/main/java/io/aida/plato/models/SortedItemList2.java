/*
 * Holds Person models from a JSON array or another collection and sorts them by natural order in
 * both constructors.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import app.feed.ComparableArrayList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SortedItemList2 extends ComparableArrayList<Person> {
    public ComparableArrayList<Person> copyEmpty() {
        // Returns a new list holding all current elements, not an empty one, sorted again by the
        // collection constructor.
        return (ComparableArrayList) (new SortedItemList2((Collection) this));
    }

    public SortedItemList2(JSONArray post) {
        super();
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        // An empty array skips the do-while; each entry must be an object or the null check
        // throws.
        if (length > 0) {
            int next = 0;

            do {
                int index = next++;
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, index);
                Intrinsics.checkNotNull(item);
                this.add(new Person(item));
            } while (next < length);
        }

        Collections.sort((List) this);
    }

    public SortedItemList2(Collection<Person> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
        Collections.sort(this);
    }
}
