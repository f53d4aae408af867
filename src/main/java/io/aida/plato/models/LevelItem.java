/*
 * Builds a ranked level from JSON with a required id and title, a color that falls back to a fixed
 * hex default, an optional image URL, and a position that serves as its rank.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class LevelItem extends RankedModel<LevelItem> {
    private final String color;
    private final String id;
    private final String imageUrl;
    private final int position;
    private final String title;

    public LevelItem(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullExpressionValue(json.toString(), "json.toString()");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        String stringOrNull = jsonHelper.getStringOrNull(json, "id");
        // A missing id or title throws here.
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
        String stringOrNull2 = jsonHelper.getStringOrNull(json, "title");
        Intrinsics.checkNotNull(stringOrNull2);
        this.title = stringOrNull2;
        this.color = jsonHelper.getStringOr(json, "color", "#9B1C31");
        this.imageUrl = jsonHelper.getStringOrNull(json, "image_url");
        this.position = jsonHelper.getIntOr(json, "position", 0);
    }

    public final String getColor() {
        return this.color;
    }

    /**
     * The rank is the JSON position, 0 when absent, so unpositioned levels share rank 0 with any
     * level placed at 0.
     */
    @Override
    public int getRank() {
        return this.position;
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
