/*
 * Parses a JSON array into FaqSection objects, sorts them by their natural order, and offers list
 * access that rejects non-FaqSection arguments early, plus a helper for the one-section case. The
 * Object-typed overrides return false or -1 for other types and otherwise forward through casts to
 * typed overloads backed by ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

public final class ChoiceList2 extends ArrayList<FaqSection> {
    public ChoiceList2() {
    }

    public ChoiceList2(@NotNull JSONArray post) {
        super();

        int size;
        if ((size = post.length()) > 0) {
            for (int i = 0; i < size; ++i) {
                JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(post, i);
                // Every index must yield an object; a null ends construction with an error.
                Intrinsics.checkNotNull(jsonObject);
                add(new FaqSection(jsonObject));
            }
        }

        // Sorting once here means callers see sections in FaqSection's compareTo order rather than
        // JSON order; the no-argument constructor skips it.
        Collections.sort(this);
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof FaqSection)) {
            return false;
        }

        return contains((FaqSection) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof FaqSection)) {
            return -1;
        }

        return indexOf((FaqSection) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof FaqSection)) {
            return -1;
        }

        return lastIndexOf((FaqSection) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof FaqSection)) {
            return false;
        }

        return remove((FaqSection) obj);
    }

    @Override
    public final int size() {
        return count();
    }

    public boolean contains(FaqSection obj) {
        return super.contains(obj);
    }

    public int count() {
        // Goes to super.size() because size() calls count().
        return super.size();
    }

    public int indexOf(FaqSection obj) {
        return super.indexOf(obj);
    }

    public int lastIndexOf(FaqSection obj) {
        return super.lastIndexOf(obj);
    }

    public boolean remove(FaqSection obj) {
        return super.remove(obj);
    }

    @Nullable
    public final FaqSection getSingle() {
        // Returns null both for an empty list and for one with two or more sections.
        return size() == 1 ? get(0) : null;
    }
}
