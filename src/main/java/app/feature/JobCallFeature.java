package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.JobWorkerCallsCache;
import app.sync.FeatureRepository;

import io.aida.plato.models.ItemReference2;

/**
 * A worker's calls to a job's customer (written from its callers, the job screen's phone button and the feature
 * syncer: the class was missing). Each call is kept on the device and sent to the job's job_calls.
 */
public final class JobCallFeature extends FeatureRepository<ItemReference2> {
    public JobCallFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new JobWorkerCallsCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        return getLevel().featureJsonUrl(getFeatureId(), String.format("/jobs/%s/job_calls", itemId));
    }
}
