/*
 * Connects SessionStatus records to the user_session_rsvps table through
 * UserFeatureItemRepository, scoped to one organisation level, user and feature. Each stored value
 * is parsed as a single JSON object.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.SessionStatus;

public final class SessionRsvpRepository extends UserFeatureItemRepository<SessionStatus> {
    public SessionRsvpRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        // userId is the only argument this constructor does not check for null.
        super(context, level, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }

    @Override
    public SessionStatus fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new SessionStatus(JsonHelper.INSTANCE.parseObject(json));
    }

    @Override
    protected String getTableName() {
        // The organisation level turns the base name into the table name it uses.
        return getLevel().getTableName("user_session_rsvps");
    }
}
