/*
 * Holds profile fields parsed from a JSON array in array order, with typed-overload guards that
 * return false or -1 for non-ProfileField arguments, and offers two filters that produce new
 * lists. getEnabled keeps fields whose registration config is visible, while getValid keeps fields
 * whose own isVisible flag is set, so the two can differ for the same field.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import app.collection.CollectionUtil;
import app.collection.Predicate;

public final class ItemList4 extends ArrayList<ProfileField> {
    public ItemList4() {
    }

    public ItemList4(@NotNull JSONArray post) {
        super();

        int size = post.length();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(post, i);
                // A null at any index aborts parsing.
                Intrinsics.checkNotNull(jsonObject);
                add(new ProfileField(jsonObject));
            }
        }
    }

    public ItemList4(@NotNull Collection<ProfileField> collection) {
        super(collection);
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof ProfileField)) {
            return false;
        }

        return contains((ProfileField) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof ProfileField)) {
            return -1;
        }

        return indexOf((ProfileField) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof ProfileField)) {
            return -1;
        }

        return lastIndexOf((ProfileField) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof ProfileField)) {
            return false;
        }

        return remove((ProfileField) obj);
    }

    @Override
    public final int size() {
        // count() reads super.size(), which keeps this override from looping.
        return count();
    }

    public boolean contains(ProfileField obj) {
        return super.contains(obj);
    }

    public int count() {
        return super.size();
    }

    public int indexOf(ProfileField obj) {
        return super.indexOf(obj);
    }

    public int lastIndexOf(ProfileField obj) {
        return super.lastIndexOf(obj);
    }

    public boolean remove(ProfileField obj) {
        return super.remove(obj);
    }

    @NotNull
    public final ItemList4 getEnabled() {
        ItemList4 toRet = new ItemList4();

        // Iterates in list order and leaves this list unchanged; the result holds the same field
        // objects.
        for (Object aFieldItem : this) {
            ProfileField item = (ProfileField) aFieldItem;
            if (item.getRegistrationConfig().isVisible()) {
                toRet.add(item);
            }
        }

        return toRet;
    }

    @NotNull
    public final ItemList4 getValid() {
        // CollectionUtil.filter receives a fresh ValidItemFilter on each call, and its result is
        // copied into a new ItemList4 so callers get the concrete type.
        List toRet = CollectionUtil.filter(this, new ValidItemFilter());
        return new ItemList4(toRet);
    }

    /**
     * Predicate used by getValid; it accepts a field exactly when ProfileField.isVisible returns
     * true.
     */
    public static final class ValidItemFilter extends Predicate<ProfileField> {
        ValidItemFilter() {
        }

        @Override
        public boolean apply(@NotNull ProfileField input) {
            return input.isVisible();
        }
    }
}
