/*
 * One showcase entry built from JSON, with an optional standing level and image URL; its rank
 * comes from the standing.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

public final class ShowcaseItem extends RankedModel<ShowcaseItem> {

    private final LevelItem standing;
    private final String imageUrl;

    public ShowcaseItem(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        LevelItem standing;
        // A missing standing leaves the field null instead of building a LevelItem from nothing.
        if (JsonHelper.INSTANCE.getObjectOrNull(jsonObject, "standing") == null) {
            standing = null;
        } else {
            JSONObject standingJson = JsonHelper.INSTANCE.getObjectOrNull(jsonObject, "standing");
            Intrinsics.checkNotNull(standingJson);
            standing = new LevelItem(standingJson);
        }
        this.standing = standing;
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "standing_id");
        this.imageUrl = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "image_url");
    }

    public final LevelItem getStanding() {
        return this.standing;
    }

    @Override
    public int getRank() {
        // Items without a standing get rank 0, the same as a standing whose rank is 0.
        return this.standing == null ? 0 : this.standing.getRank();
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }
}
