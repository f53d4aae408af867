/*
 * Per-user, per-feature store of PunchRecord entries on UserFeatureItemRepository. The
 * organisation level maps "user_attendances" to the actual table name, and each stored JSON object
 * text is parsed into a PunchRecord.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.PunchRecord;

import org.jetbrains.annotations.NotNull;

public final class UserAttendancesRepository extends UserFeatureItemRepository<PunchRecord> {

    public UserAttendancesRepository(@NotNull Context context, @NotNull OrganisationLevel level, String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_attendances");
    }

    @NotNull
    @Override
    protected PunchRecord fromJson(@NotNull String json) {
        return new PunchRecord(JsonHelper.INSTANCE.parseObject(json));
    }
}
