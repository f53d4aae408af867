/*
 * Connects a per-user LocationList3 of Attendee entries to the user_offline_contacts table through
 * UserFeatureListRepository, scoped to one organisation level, user and feature. Stored text is
 * parsed as a JSON array, and createEmpty supplies a list over an empty array.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureListRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.LocationList3;

import org.json.JSONArray;

public final class OfflineContactRepository extends UserFeatureListRepository<Attendee, LocationList3> {
    public OfflineContactRepository(Context context, OrganisationLevel level, String userId, String featureId) {
        // userId is the only argument this constructor does not check for null.
        super(context, level, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }

    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_offline_contacts");
    }

    @Override
    protected LocationList3 createEmpty() {
        // Builds the empty list from a new, empty JSONArray, the same shape fromJson produces.
        return new LocationList3(new JSONArray());
    }

    @Override
    public LocationList3 fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Input must be a JSON array rather than an object.
        return new LocationList3(JsonHelper.INSTANCE.parseArray(json));
    }
}
