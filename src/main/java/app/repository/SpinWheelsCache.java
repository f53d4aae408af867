/*
 * Caches a FeedItemList per feature and organisation level under "spin_wheels", with an empty list
 * when nothing is stored.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.FeedItemList;

import org.jetbrains.annotations.NotNull;

public final class SpinWheelsCache extends FeatureRepository<FeedItemList> {
    public SpinWheelsCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected FeedItemList createDefault() {
        return new FeedItemList();
    }

    @Override
    protected String getEntityName() {
        return "spin_wheels";
    }

    @NotNull
    @Override
    public FeedItemList fromJson(@NotNull String json) {
        // fromJson reads the cached text with parseArray, so the stored value has to be a JSON
        // array.
        return new FeedItemList(JsonHelper.INSTANCE.parseArray(json));
    }
}
