package app.feature;

import app.repository.SpeakersCache;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.UserList;

import app.config.OrganisationLevel;

/**
 * Syncs a feature's speaker list into SpeakersCache through the shared sync base, from the
 * "speakers" resource.
 */
public final class SpeakersFeed extends SyncRepository<UserList> {
    public SpeakersFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new SpeakersCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "speakers";
    }

    @Override
    protected String getVersion() {
        // An empty version is returned instead of the base class value.
        return "";
    }
}
