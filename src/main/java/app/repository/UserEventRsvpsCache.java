/*
 * Stores a user's RSVP per event item within one feature through UserFeatureItemRepository. The
 * table comes from the organisation level applied to "user_event_rsvps", and each stored value is
 * a JSON object parsed into EventRsvp.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;
import io.aida.plato.models.EventRsvp;

public final class UserEventRsvpsCache extends UserFeatureItemRepository<EventRsvp> {
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_event_rsvps");
    }

    @Override
    public EventRsvp fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Each stored item is a single JSON object handed to EventRsvp.
        return new EventRsvp(JsonHelper.INSTANCE.parseObject(json));
    }

    public UserEventRsvpsCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        // Only context, level and featureId are checked for null, after super has run; userId is
        // passed through unchecked.
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
