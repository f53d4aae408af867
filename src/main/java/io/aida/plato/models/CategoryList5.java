/*
 * Turns a JSON array into categories in array order, or wraps an existing collection, as a
 * ComparableArrayList.
 */
package io.aida.plato.models;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.feed.ComparableArrayList;
import app.json.JsonHelper;

public final class CategoryList5 extends ComparableArrayList<Category> {

    public CategoryList5(@NotNull JSONArray categories) {
        super();
        int size = categories.length();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(categories, i);
                // A null from getObjectAt at any index stops the whole parse.
                Intrinsics.checkNotNull(jsonObject);
                this.add(new Category(jsonObject));
            }
        }
    }

    public CategoryList5(@NotNull Collection<Category> collection) {
        super(collection);
    }

    @Override
    @NotNull
    public ComparableArrayList<Category> copyEmpty() {
        // Returns a new list holding all current categories in the same order, not an empty one.
        return new CategoryList5(this);
    }
}
