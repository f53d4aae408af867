package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;

import io.aida.plato.models.CategoryList2;

import org.jetbrains.annotations.NotNull;

/**
 * Sponsor categories for one feature are cached as a JSON array under "sponsor_categories". An
 * empty CategoryList2 is the default, never null.
 */
public final class SponsorCategoriesCache extends FeatureRepository<CategoryList2> {
    public SponsorCategoriesCache(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
    }

    @Override
    protected CategoryList2 createDefault() {
        return new CategoryList2();
    }

    @Override
    protected String getEntityName() {
        return "sponsor_categories";
    }

    @NotNull
    @Override
    public CategoryList2 fromJson(@NotNull String json) {
        return new CategoryList2(Json.INSTANCE.parseArray(json));
    }

}
