/*
 * Syncs the "lessons" resource for one feature and organisation level, storing results in a
 * LessonsRepository built from the same context, feature id and level.
 */
package app.feature;

import app.repository.LessonsRepository;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.ItemCollection;

import app.config.OrganisationLevel;

public final class LessonRepository extends SyncRepository<ItemCollection> {
    public LessonRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new LessonsRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "lessons";
    }
}
