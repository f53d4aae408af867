/*
 * Per-user, per-feature store of ItemBundle records built on UserFeatureItemRepository. Its table
 * name comes from the organisation level's getTableName for "user_attendance_telemetries", and
 * each stored row's JSON object text is parsed into an ItemBundle.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.ItemBundle;

import org.jetbrains.annotations.NotNull;

public final class UserAttendanceTelemetriesRepository extends UserFeatureItemRepository<ItemBundle> {

    public UserAttendanceTelemetriesRepository(@NotNull Context context, @NotNull OrganisationLevel level, String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_attendance_telemetries");
    }

    @NotNull
    @Override
    protected ItemBundle fromJson(@NotNull String json) {
        return new ItemBundle(JsonHelper.INSTANCE.parseObject(json));
    }
}
