/*
 * Plugs into UserFeatureListRepository for a user's event notes within one feature: the
 * organisation level resolves the table name, createEmpty supplies a fresh NoteList, and fromJson
 * reads stored JSON array text through Json. The base class combines these for loading and saving.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureListRepository;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.MediaItem;
import io.aida.plato.models.NoteList;

/**
 * Per-user list cache of event notes. The element type is MediaItem and the list type is
 * NoteList.
 */
public final class UserEventNotesCache extends UserFeatureListRepository<MediaItem, NoteList> {
    @Override
    protected String getTableName() {
        // The level maps the base name "user_event_notes" to the table actually used.
        return getLevel().getTableName("user_event_notes");
    }

    @Override
    protected NoteList createEmpty() {
        return new NoteList();
    }

    @Override
    public NoteList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Parses the stored text as one JSON array and wraps it; "[]" gives an empty NoteList.
        return new NoteList(Json.INSTANCE.parseArray(json));
    }

    public UserEventNotesCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        // userId is passed on without a null check here; only context, level and featureId are
        // checked, and only after super.
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
