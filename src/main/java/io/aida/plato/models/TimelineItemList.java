/*
 * Builds a mixed timeline of Rankable2 items from a JSON array. Each element's "source" field
 * picks the class, Tweet or InstagramPost, and the list is sorted once parsing ends.
 */
package io.aida.plato.models;

import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.feed.ComparableArrayList;
import json.JsonHelper;

public final class TimelineItemList extends ComparableArrayList<Rankable2> {
    public TimelineItemList() {
    }

    @Override
    public ComparableArrayList<Rankable2> copyEmpty() {
        // Returns a new TimelineItemList that holds every item of this one, in the same order.
        TimelineItemList timelineItemList = new TimelineItemList();
        timelineItemList.addAll(this);
        return timelineItemList;
    }

    public TimelineItemList(JSONArray timelineItems) {
        super();
        int length = timelineItems.length();
        if (length > 0) {
            int i = 0;
            do {
                int nextIndex = i + 1;
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                JSONObject objectAt = jsonHelper.getObjectAt(timelineItems, i);
                // A null element throws NullPointerException and aborts construction.
                Objects.requireNonNull(objectAt);
                String stringOrNull = jsonHelper.getStringOrNull(objectAt, "source");
                // Both checks run for every element. A source that matches neither the Tweet tag
                // nor the Instagram platform name adds nothing, so unknown sources are skipped.
                if (Objects.equals(Tweet.Companion.getTag(), stringOrNull)) {
                    add(new Tweet(objectAt));
                }
                if (Objects.equals(InstagramPost.Companion.getPlatformName(), stringOrNull)) {
                    add(new InstagramPost(objectAt));
                }
                i = nextIndex;
            } while (i < length);
        }
        // Sorting runs once after parsing, so items from the two sources are interleaved by their
        // natural order.
        Collections.sort(this);
    }
}
