/*
 * Syncs the job configuration (JobModel) into JobStatesRepository from one fixed URL,
 * jobs/configuration.json, under the feature endpoint.
 */
package app.feature;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.JobModel;

import app.config.OrganisationLevel;

import app.repository.JobStatesRepository;

public final class JobsConfigFeed extends SyncRepository<JobModel> {
    public JobsConfigFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new JobStatesRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        // Any call here throws, because buildUrl below builds the URL without a resource path.
        throw new IllegalStateException();
    }

    @Override
    protected String buildUrl(String before, String after) {
        return getLevel().buildUrl(getEndpoint(), "jobs/configuration.json");
    }

    @Override
    protected String getVersion() {
        // An empty version is returned instead of the base class value.
        return "";
    }
}
