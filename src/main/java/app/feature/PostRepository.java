/*
 * Supplies SyncRepository with a feature's timeline posts: the "posts" resource path and a
 * TimelineItemsCache bound to the same feature id and level.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.TimelineItemsCache;
import app.sync.SyncRepository;

import io.aida.plato.models.TimelineEventList;

public final class PostRepository extends SyncRepository<TimelineEventList> {

    public PostRepository(Context context,
                          String featureId,
                          OrganisationLevel level) {
        super(context, featureId, level,
                new TimelineItemsCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "posts";
    }

}
