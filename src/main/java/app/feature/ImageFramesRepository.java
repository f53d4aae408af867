/*
 * Binds the "image_frames" resource path to the shared sync flow, with ImageFramesCache as the
 * local store for this feature and level.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.ImageFramesCache;
import app.sync.SyncRepository;

import io.aida.plato.models.SortedItemList;

public final class ImageFramesRepository extends SyncRepository<SortedItemList> {
    public ImageFramesRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new ImageFramesCache(context, featureId, level));
    }

    protected String getResourcePath() {
        return "image_frames";
    }
}
