/*
 * Parses a JSON array into CountdownBanner objects in array order. Adds forwarding list helpers
 * and a way to take the banner only when it is the sole entry.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of items that we can remove, search, and so on.
 *
 */
public final class ItemList3 extends ArrayList<CountdownBanner> {
    public ItemList3(){
        super();
    }
    public ItemList3(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int count = post.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(post, i);
                // Throws on a null element object, so the constructor never stores a null banner.
                Intrinsics.checkNotNull(json);
                CountdownBanner item = new CountdownBanner(json);
                add(item);
            }
        }
    }
    public boolean containsItem(CountdownBanner element) {
        return super.contains(element);
    }
    public int count() {
        return super.size();
    }
    public int indexOfItem(CountdownBanner element) {
        return super.indexOf(element);
    }
    public int lastIndexOfItem(CountdownBanner element) {
        return super.lastIndexOf(element);
    }
    public boolean removeItem(CountdownBanner element) {
        // Removes just the first equal banner; returns false if none matches.
        return super.remove(element);
    }

    /**
     * Returns the banner only when the list holds exactly one. With zero or with two or more it
     * returns null, so a size of 2 also gives null even though elements exist.
     */
    public final CountdownBanner getSingleOrNull() {
        return size()==1 ? get( 0) : null;
    }
}
