/*
 * Stores a user's customer feedback per job item within a feature as JobFeedback values through
 * UserFeatureItemRepository. The table comes from the level applied to
 * "user_job_customer_ratings", and each value is one JSON object.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;
import io.aida.plato.models.JobFeedback;

public final class UserJobCustomerRatingsCache extends UserFeatureItemRepository<JobFeedback> {
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_job_customer_ratings");
    }

    @Override
    public JobFeedback fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Item values are single JSON objects, so parseObject rather than parseArray is used.
        return new JobFeedback(JsonHelper.INSTANCE.parseObject(json));
    }

    public UserJobCustomerRatingsCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        // userId passes to the base unchecked; the other arguments are checked after super.
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
