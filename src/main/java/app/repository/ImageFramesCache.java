/*
 * Caches a SortedItemList of image frames per feature and organisation level under "image_frames",
 * with an empty list as the default.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.SortedItemList;

import org.jetbrains.annotations.NotNull;

public final class ImageFramesCache extends FeatureRepository<SortedItemList> {
    public ImageFramesCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected SortedItemList createDefault() {
        return new SortedItemList();
    }

    @Override
    protected String getEntityName() {
        return "image_frames";
    }

    @NotNull
    @Override
    public SortedItemList fromJson(@NotNull String json) {
        // The stored text must be a JSON array, since fromJson reads it with parseArray.
        return new SortedItemList(JsonHelper.INSTANCE.parseArray(json));
    }
}
