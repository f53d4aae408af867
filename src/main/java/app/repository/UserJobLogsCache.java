/*
 * Keeps a user's job logs for one feature as a list through UserFeatureListRepository, with
 * JobItem elements held in an AnnotationList. The level names the table, createEmpty provides a
 * fresh AnnotationList, and fromJson wraps stored JSON array text.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureListRepository;
import app.json.JsonHelper;
import io.aida.plato.models.AnnotationList;
import io.aida.plato.models.JobItem;

public final class UserJobLogsCache extends UserFeatureListRepository<JobItem, AnnotationList> {
    @Override
    protected String getTableName() {
        // The level turns the base name "user_job_logs" into the table that is used.
        return getLevel().getTableName("user_job_logs");
    }

    @Override
    protected AnnotationList createEmpty() {
        return new AnnotationList();
    }

    @Override
    public AnnotationList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Parses the whole stored string as one JSON array; "[]" gives an empty AnnotationList.
        return new AnnotationList(JsonHelper.INSTANCE.parseArray(json));
    }

    public UserJobLogsCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        // Null checks on context, level and featureId come after super; userId is not checked.
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
