/*
 * Stores one AnalyticsEvent per item for a user through UserItemRepository. The table name is
 * derived from the organisation level, so each level reads and writes its own table, and each
 * stored item is parsed from a single JSON object.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserItemRepository;
import app.json.JsonHelper;
import io.aida.plato.models.AnalyticsEvent;

public final class UserDataPointsCache extends UserItemRepository<AnalyticsEvent> {
    @Override
    protected String getTableName() {
        // The level builds the actual table name from the base name "user_data_points".
        return getLevel().getTableName("user_data_points");
    }

    @Override
    public AnalyticsEvent fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        return new AnalyticsEvent(JsonHelper.INSTANCE.parseObject(json));
    }

    public UserDataPointsCache(Context context, OrganisationLevel organisationLevel, String userId) {
        // The base constructor receives all three arguments before they are checked for null.
        super(context, organisationLevel, userId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(userId, "userId");
    }
}
