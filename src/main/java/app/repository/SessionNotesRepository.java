/*
 * Connects a per-user NoteList of MediaItem entries to the user_session_notes table through
 * UserFeatureListRepository, scoped to one organisation level, user and feature. Stored text is
 * parsed as a JSON array, and createEmpty supplies an empty NoteList.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureListRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.MediaItem;
import io.aida.plato.models.NoteList;

public final class SessionNotesRepository extends UserFeatureListRepository<MediaItem, NoteList> {
    public SessionNotesRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        // userId is the only argument this constructor does not check for null.
        super(context, level, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_session_notes");
    }

    @Override
    protected NoteList createEmpty() {
        return new NoteList();
    }

    @Override
    public NoteList fromJson(String json) {
        // Unlike the other overrides, json is not checked for null here before it is passed to the
        // parser.
        return new NoteList(JsonHelper.INSTANCE.parseArray(json));
    }
}
