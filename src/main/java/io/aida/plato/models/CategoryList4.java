/*
 * Keeps titled items in sorted order, sorting once after the list is filled from either a
 * collection or a JSON array of objects.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;

import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryList4 extends ComparableArrayList<TitledItem> {

    public CategoryList4(Collection<TitledItem> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
        // Sorting happens only in the constructors, so items added later are not put in order.
        Collections.sort(this);
    }

    @Override
    public ComparableArrayList<TitledItem> copyEmpty() {
        // Returns a new sorted list holding every current item, not an empty one.
        return new CategoryList4(this);
    }

    public CategoryList4(JSONArray categories) {
        Intrinsics.checkNotNullParameter(categories, "categories");
        int length = categories.length();
        // An empty array returns early, leaving the list empty and skipping the sort.
        if (length <= 0) {
            return;
        }
        int index = 0;
        do {
            int current = index++;
            JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(categories, current);
            Intrinsics.checkNotNull(jsonObject);
            add(new TitledItem(jsonObject));
        } while (index < length);

        Collections.sort(this);
    }
}
