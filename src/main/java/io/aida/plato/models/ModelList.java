/*
 * Holds ColoredTitle models, either empty or parsed from a JSON array one per entry in order.
 * Typed lookups and removals reject non-ColoredTitle arguments with false or -1 before reaching
 * ArrayList, and size is routed through getCount.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ModelList extends ArrayList<ColoredTitle> {
    public boolean containsExact(ColoredTitle coloredTitle) {
        return super.contains(coloredTitle);
    }

    public final boolean contains(Object element) {
        // A non-ColoredTitle argument, including null, gives false without scanning the list.
        return element instanceof ColoredTitle ? this.containsExact((ColoredTitle)element) :false;
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfExact(ColoredTitle coloredTitle) {
        return super.indexOf(coloredTitle);
    }

    public final int indexOf(Object element) {
        return element instanceof ColoredTitle ? this.indexOfExact((ColoredTitle)element):-1;
    }

    public int lastIndexOfExact(ColoredTitle coloredTitle) {
        return super.lastIndexOf(coloredTitle);
    }

    public final int lastIndexOf(Object element) {
        return element instanceof ColoredTitle ? this.lastIndexOfExact((ColoredTitle)element):-1;
    }

    public boolean removeExact(ColoredTitle coloredTitle) {
        return super.remove(coloredTitle);
    }

    public final boolean remove(Object element) {
        return element instanceof ColoredTitle ? this.removeExact((ColoredTitle)element) :false;
    }

    public final int size() {
        // getCount reads super.size(), so size must not be called from getCount.
        return this.getCount();
    }

    public ModelList() {
    }

    public ModelList(JSONArray post) {
        super();
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        // With length 0 the do-while is skipped, leaving the list empty instead of reading index
        // 0.
        if (length > 0) {
            int next = 0;

            do {
                int index = next++;
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, index);
                // A null result for any index throws, so a non-object entry aborts the whole list.
                Intrinsics.checkNotNull(item);
                this.add(new ColoredTitle(item));
            } while (next < length);
        }

    }
}
