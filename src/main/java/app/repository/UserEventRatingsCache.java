/*
 * Stores a user's event feedback, one EventFeedback per item, within a feature through
 * UserFeatureItemRepository. The level-specific table is built from "user_event_ratings", and each
 * value is parsed from a single JSON object.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;
import io.aida.plato.models.EventFeedback;

public final class UserEventRatingsCache extends UserFeatureItemRepository<EventFeedback> {
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_event_ratings");
    }

    @Override
    public EventFeedback fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Item values are JSON objects, not arrays, so parseObject is used here.
        return new EventFeedback(JsonHelper.INSTANCE.parseObject(json));
    }

    public UserEventRatingsCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        // userId is not null-checked here; the other checks run after the base constructor.
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
