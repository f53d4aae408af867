/*
 * Syncs the "presentations" resource for one feature and level, keeping the list in a
 * PresentationsCache built from the same context, feature id and level.
 */
package app.feature;

import app.repository.PresentationsCache;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.PresentationList;

import app.config.OrganisationLevel;

public final class PresentationListRepository extends SyncRepository<PresentationList> {
    public PresentationListRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new PresentationsCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "presentations";
    }
}
