/*
 * Sync repository typed to ChoiceList3 that supplies the "showcases" resource path and a
 * ShowcasesCache built from the same context, feature id and level.
 */
package app.feature;

import app.repository.ShowcasesCache;

import android.content.Context;

import app.config.OrganisationLevel;

import app.sync.SyncRepository;

import io.aida.plato.models.ChoiceList3;

public final class ShowcaseFeed extends SyncRepository<ChoiceList3> {
    public ShowcaseFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new ShowcasesCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "showcases";
    }
}
