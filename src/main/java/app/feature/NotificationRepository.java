/*
 * Syncs the "my_notifications" resource for one feature and level, keeping results in a
 * FeatureStatusCache built from the same context, feature id and level.
 */
package app.feature;

import android.content.Context;

import app.repository.FeatureStatusCache;

import app.sync.SyncRepository;

import io.aida.plato.models.UnreadStatus;

import app.config.OrganisationLevel;

public final class NotificationRepository extends SyncRepository<UnreadStatus> {
    public NotificationRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new FeatureStatusCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "my_notifications";
    }
}
