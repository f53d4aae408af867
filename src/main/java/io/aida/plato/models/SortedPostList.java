/*
 * Builds a list of ShowcaseItem objects from a JSON array and sorts it once by ShowcaseItem's
 * natural order; items added later are not re-sorted.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SortedPostList extends ArrayList<ShowcaseItem> {

    public SortedPostList(final JSONArray postsArray) {
        super();

        Intrinsics.checkNotNullParameter(postsArray, "post");

        for (int i = 0, len = postsArray.length(); i < len; i++) {
            final JSONObject jo = JsonHelper.INSTANCE.getObjectAt(postsArray, i);
            Intrinsics.checkNotNull(jo);
            add(new ShowcaseItem(jo));
        }

        // Collections.sort is stable, so items that compare as equal keep their array order.
        Collections.sort(this);
    }

    /**
     * These helpers delegate to ArrayList and match by ShowcaseItem.equals, whatever the sort
     * order.
     */
    public boolean containsPost(final ShowcaseItem post) {
        return super.contains(post);
    }

    public int indexOfPost(final ShowcaseItem post) {
        return super.indexOf(post);
    }

    public int lastIndexOfPost(final ShowcaseItem post) {
        return super.lastIndexOf(post);
    }

    public boolean removePost(final ShowcaseItem parkingPlace) {
        return super.remove(parkingPlace);
    }

    public int count() {
        return super.size();
    }

}
