/*
 * FeedItemList holds SpinWheel items parsed from a JSON array, in array order. Its contains,
 * indexOf, lastIndexOf and remove overrides take any Object but forward only SpinWheel arguments
 * to the typed helpers, which call the plain ArrayList versions; size goes through count to
 * super.size.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedItemList extends ArrayList<SpinWheel> {
    public FeedItemList() {
    }

    public boolean containsFeedItem(SpinWheel spinWheel) {
        return super.contains(spinWheel);
    }

    @Override
    public final boolean contains(Object o) {
        // Any non-SpinWheel argument, null included, returns false without a search.
        if (!(o instanceof SpinWheel)) {
            return false;
        }
        return containsFeedItem((SpinWheel) o);
    }

    public int count() {
        return super.size();
    }

    public int indexOfFeedItem(SpinWheel spinWheel) {
        return super.indexOf(spinWheel);
    }

    public int lastIndexOfFeedItem(SpinWheel spinWheel) {
        return super.lastIndexOf(spinWheel);
    }

    public boolean removeFeedItem(SpinWheel spinWheel) {
        return super.remove(spinWheel);
    }

    @Override
    public final int indexOf(Object o) {
        // Non-SpinWheel arguments, null included, report -1 as not found.
        if (!(o instanceof SpinWheel)) {
            return -1;
        }
        return indexOfFeedItem((SpinWheel) o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof SpinWheel)) {
            return -1;
        }
        return lastIndexOfFeedItem((SpinWheel) o);
    }

    @Override
    public final boolean remove(Object o) {
        // Removes only the first equal SpinWheel; other types return false.
        if (!(o instanceof SpinWheel)) {
            return false;
        }
        return removeFeedItem((SpinWheel) o);
    }

    @Override
    public final int size() {
        return count();
    }

    public FeedItemList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int i = 0;
        int length = post.length();
        // The guarded do-while gives an empty list for an empty array; a null from getObjectAt
        // stops construction through checkNotNull.
        if (length > 0) {
            do {
                int next = i + 1;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(obj);
                add(new SpinWheel(obj));
                i = next;
            } while (i < length);
        }
    }
}
