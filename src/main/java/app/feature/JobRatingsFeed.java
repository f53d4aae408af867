package app.feature;

import app.repository.UserJobCustomerRatingsCache;

import android.content.Context;

import java.util.Arrays;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import app.sync.FeatureRepository;

import io.aida.plato.models.JobFeedback;

/**
 * Stores the current attendee's job customer ratings in a per-user cache and maps a job id to its
 * feature JSON URL for ratings.
 */
public final class JobRatingsFeed extends FeatureRepository<JobFeedback> {
    public JobRatingsFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserJobCustomerRatingsCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "/jobs/%s/job_ratings";
        Object[] args = {itemId};
        // For job "9" the path is "/jobs/9/job_ratings", placed under the feature id by
        // featureJsonUrl.
        String path = String.format(format, Arrays.copyOf(args, 1));
        return level.featureJsonUrl(featureId, path);
    }
}
