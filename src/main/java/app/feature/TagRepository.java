/*
 * Syncs the "tags" resource for one feature and level, keeping results in a ContactTagsRepository
 * built from the same context, feature id and level.
 */
package app.feature;

import android.content.Context;

import app.repository.ContactTagsRepository;

import app.sync.SyncRepository;

import io.aida.plato.models.NoteList3;

import app.config.OrganisationLevel;

public final class TagRepository extends SyncRepository<NoteList3> {
    public TagRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new ContactTagsRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "tags";
    }
}
