/*
 * Badge turns one badge JSON object into its id, title and image URL, and passes the raw JSON
 * string up through the RankedModel super call; every badge reports the same rank of 0.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Badge extends RankedModel<Badge> {
    private final String id;
    private final String imageUrl;
    private final String title;

    static {
        new BadgeCompanion(null);
    }

    /**
     * Always returns 0, so ranking sees every badge as tied.
     */
    @Override
    public int getRank() {
        return 0;
    }

    public static final class BadgeCompanion {
        private BadgeCompanion() {
        }

        public BadgeCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public Badge(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // The id is required: if "id" is missing or null, checkNotNull throws and construction
        // fails, while title and image_url may stay null.
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
        this.title = jsonHelper.getStringOrNull(jsonObject, "title");
        this.imageUrl = jsonHelper.getStringOrNull(jsonObject, "image_url");
    }

    public final String getId() {
        return this.id;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getTitle() {
        return this.title;
    }
}
