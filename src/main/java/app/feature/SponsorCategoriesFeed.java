package app.feature;

import app.repository.SponsorCategoriesCache;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.CategoryList2;

import app.config.OrganisationLevel;

/**
 * Syncs sponsor categories into SponsorCategoriesCache. The constructor takes the level before the
 * feature id, in a different order from most feeds here.
 */
public final class SponsorCategoriesFeed extends SyncRepository<CategoryList2> {
    public SponsorCategoriesFeed(Context context, OrganisationLevel level, String featureId) {
        super(context, featureId, level, new SponsorCategoriesCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "sponsor_categories";
    }
}
