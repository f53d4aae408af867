/*
 * Reads a JSON array of strings into a list. getItems and getUrls return the same list object.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;

public final class TagList2 extends JsonModel {
    private final ArrayList<String> items = new ArrayList<String>();

    public TagList2(JSONArray jsonArray) {
        super(jsonArray.toString());
        Intrinsics.checkNotNullParameter(jsonArray, "jsonArray");

        int count = jsonArray.length();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String item = JsonHelper.INSTANCE.getStringAt(jsonArray, i);
                // A null from getStringAt throws here, so the list never holds null.
                Intrinsics.checkNotNull(item);
                items.add(item);
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it also show through getUrls.
     */
    public final ArrayList<String> getItems() {
        return items;
    }

    public final boolean isEmpty() {
        return items.isEmpty();
    }

    /** The items under the name the screens read them by when the list holds image URLs (covers). */
    public final ArrayList<String> getUrls() {
        return items;
    }
}
