package app.feature;

import app.repository.SpinWheelsCache;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.FeedItemList;

import app.config.OrganisationLevel;

/**
 * Syncs a feature's spin wheels, as a FeedItemList, into SpinWheelsCache from the "spinwheels"
 * resource.
 */
public final class SpinwheelsFeed extends SyncRepository<FeedItemList> {
    public SpinwheelsFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new SpinWheelsCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "spinwheels";
    }
}
