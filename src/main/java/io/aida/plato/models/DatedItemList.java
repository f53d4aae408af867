/*
 * Builds a list of DatedItem from a JSON array in array order, or from an existing collection, as
 * a ComparableArrayList.
 */
package io.aida.plato.models;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.feed.ComparableArrayList;
import app.json.JsonHelper;

public final class DatedItemList extends ComparableArrayList<DatedItem> {
    public DatedItemList() {
    }

    public DatedItemList(@NotNull JSONArray post) {
        super();

        int size = post.length();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(post, i);
                // A null at any index aborts the constructor.
                Intrinsics.checkNotNull(jsonObject);
                add(new DatedItem(jsonObject));
            }
        }
    }

    public DatedItemList(@NotNull Collection<DatedItem> collection) {
        super(collection);
    }

    @Override
    @NotNull
    public DatedItemList copyEmpty() {
        // Returns a list with the same items in the same order; the DatedItem objects are shared,
        // not cloned.
        return new DatedItemList(this);
    }
}
