/*
 * Keeps a user's gallery item views for one feature as a list through UserFeatureListRepository,
 * with Note elements and a NoteList2 container. The level resolves the table name, createEmpty
 * gives a fresh container, and fromJson parses stored JSON array text.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureListRepository;
import app.json.JsonHelper;
import io.aida.plato.models.Note;
import io.aida.plato.models.NoteList2;

public final class UserGalleryItemViewsCache extends UserFeatureListRepository<Note, NoteList2> {
    @Override
    protected String getTableName() {
        // The table actually used depends on the level applied to "user_gallery_item_views".
        return getLevel().getTableName("user_gallery_item_views");
    }

    @Override
    protected NoteList2 createEmpty() {
        return new NoteList2();
    }

    @Override
    public NoteList2 fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The stored text must be a JSON array; "[]" gives an empty NoteList2.
        return new NoteList2(JsonHelper.INSTANCE.parseArray(json));
    }

    public UserGalleryItemViewsCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        // Only context, level and featureId are checked, after super; userId is not.
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
