/*
 * Supplies the generic SyncRepository with what it needs for a feature's forum categories: the
 * "forums" resource path and a ForumsCache bound to the same feature id and level.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.ForumsCache;
import app.sync.SyncRepository;

import io.aida.plato.models.CategoryList3;

public final class ForumRepository extends SyncRepository<CategoryList3> {

    public ForumRepository(Context context,
                           String featureId,
                           OrganisationLevel level) {
        super(context, featureId, level,
                new ForumsCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "forums";
    }

}
