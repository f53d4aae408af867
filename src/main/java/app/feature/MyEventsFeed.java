/*
 * Syncs the container's "my events" list into an EventContainerRepository through the shared sync
 * base.
 */
package app.feature;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.OptionalItemList;

import app.config.OrganisationLevel;

import app.repository.EventContainerRepository;

public final class MyEventsFeed extends SyncRepository<OptionalItemList> {
    public MyEventsFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new EventContainerRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "container_my_events";
    }
}
