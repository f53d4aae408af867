/*
 * An ArrayList of CategoryInfo built from a JSON array in array order. Each Object-typed contains,
 * indexOf, lastIndexOf and remove answers false or -1 for a non-CategoryInfo argument and
 * otherwise hands off to a typed overload that calls the ArrayList method; size reaches
 * super.size() through getSize. getSingle yields the element only when the list holds exactly one.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CategoryList3 extends ArrayList<CategoryInfo> {
    public CategoryList3() {
    }

    public boolean contains(CategoryInfo categoryInfo) {
        return super.contains((Object) categoryInfo);
    }

    @Override
    public final boolean contains(Object o) {
        // A null or foreign-typed argument answers false without touching the list.
        if (!(o instanceof CategoryInfo)) {
            return false;
        }
        return contains((CategoryInfo) o);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(CategoryInfo categoryInfo) {
        return super.indexOf((Object) categoryInfo);
    }

    public int lastIndexOf(CategoryInfo categoryInfo) {
        return super.lastIndexOf((Object) categoryInfo);
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof CategoryInfo)) {
            return -1;
        }
        return indexOf((CategoryInfo) o);
    }

    public boolean remove(CategoryInfo categoryInfo) {
        return super.remove((Object) categoryInfo);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof CategoryInfo)) {
            return -1;
        }
        return lastIndexOf((CategoryInfo) o);
    }

    @Override
    public final boolean remove(Object o) {
        if (!(o instanceof CategoryInfo)) {
            return false;
        }
        return remove((CategoryInfo) o);
    }

    @Override
    public final int size() {
        return getSize();
    }

    /**
     * Returns null both for an empty list and for two or more entries, so callers cannot tell
     * those cases apart.
     */
    public final CategoryInfo getSingle() {
        if (size() == 1) {
            return get(0);
        }
        return null;
    }

    public CategoryList3(JSONArray categories) {
        Intrinsics.checkNotNullParameter(categories, "categories");
        int length = categories.length();
        if (length > 0) {
            int i = 0;
            do {
                // Index i - 1 covers 0 to length - 1; an empty array leaves the list empty.
                i++;
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                JSONObject objectAt = jsonHelper.getObjectAt(categories, i - 1);
                Intrinsics.checkNotNull(objectAt);
                add(new CategoryInfo(objectAt));
            } while (i < length);
        }
    }
}
