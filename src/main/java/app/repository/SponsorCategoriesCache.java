package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.Json;

import io.aida.plato.models.SponsorCategoryList;

import org.jetbrains.annotations.NotNull;

/**
 * Sponsor categories for one feature are cached as a JSON array under "sponsor_categories". An
 * empty SponsorCategoryList is the default, never null.
 */
public final class SponsorCategoriesCache extends FeatureRepository<SponsorCategoryList> {
    public SponsorCategoriesCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected SponsorCategoryList createDefault() {
        return new SponsorCategoryList();
    }

    @Override
    protected String getEntityName() {
        return "sponsor_categories";
    }

    @NotNull
    @Override
    public SponsorCategoryList fromJson(@NotNull String json) {
        return new SponsorCategoryList(Json.INSTANCE.parseArray(json));
    }

}
