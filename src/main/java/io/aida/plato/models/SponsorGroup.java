/*
 * Parses a sponsor group: its title and id, which stay null when absent, a position used as the
 * rank for ordering groups, and the published sponsors list built from 'published_sponsors'. That
 * list is the only field that can change, and it is replaced through its setter.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SponsorGroup extends OrderedJsonEntity<SponsorGroup> {

    private final String id;
    private final String title;
    private SortedItemList2 publishedSponsors;
    private final int position;

    public SponsorGroup(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullExpressionValue(json.toString(), "json.toString()");

        JsonHelper helper = JsonHelper.INSTANCE;

        title = helper.getStringOrNull(json, "title");
        id = helper.getStringOrNull(json, "id");

        position = helper.getIntOr(json, "position", 0);

        // A missing 'published_sponsors' key yields an empty array, so the group always starts
        // with a non-null list.
        JSONArray sponsorsObjects = helper.getArrayOrEmpty(json, "published_sponsors");

        publishedSponsors = new SortedItemList2(sponsorsObjects);


    }

    public final SortedItemList2 getPublishedSponsors() {
        return publishedSponsors;
    }

    @Override
    public int getRank() {
        return position;
    }

    /**
     * Rejects null with an exception, which keeps the sponsors list non-null for
     * getPublishedSponsors.
     */
    public final void setPublishedSponsors(SortedItemList2 arrayList) {
        Intrinsics.checkNotNullParameter(arrayList, "<set-?>");
        publishedSponsors = arrayList;
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }


    static {
        new SponsorGroup.Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
