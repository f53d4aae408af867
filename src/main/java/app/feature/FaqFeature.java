/*
 * SyncRepository does the fetching and storing. This subclass supplies only the ChoiceList2 type,
 * a FaqsCache scoped to the same feature id and level, and the resource name.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.FaqsCache;
import app.sync.SyncRepository;

import io.aida.plato.models.ChoiceList2;

/**
 * Syncs a feature's FAQ sections into FaqsCache, from the "faqs" resource.
 */
public final class FaqFeature extends SyncRepository<ChoiceList2> {
    public FaqFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new FaqsCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "faqs";
    }
}
