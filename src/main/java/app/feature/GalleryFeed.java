/*
 * Sync repository typed to CommentList that supplies the "galleries" resource path and a
 * GalleriesCache built from the same context, feature id and level.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;

import app.repository.GalleriesCache;

import app.sync.SyncRepository;

import io.aida.plato.models.CommentList;

public final class GalleryFeed extends SyncRepository<CommentList> {
    public GalleryFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new GalleriesCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "galleries";
    }
}
