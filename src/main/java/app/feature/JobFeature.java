package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.JobsCache;
import app.sync.SyncRepository;

import io.aida.plato.models.DatedItemList;

import java.util.Collections;

/**
 * A customer's jobs of a workforce feature (written from its caller, the customer's Workforce screen: the class was
 * missing): the feature's published jobs, page by page, kept in JobsCache.
 */
public final class JobFeature extends SyncRepository<DatedItemList> {
    public JobFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new JobsCache(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "jobs";
    }

    public void fetchJobs(String before, String after, ResultCallback<DatedItemList> callback) {
        execute(before, after, null, Collections.emptyMap(), Collections.emptyMap(), callback);
    }
}
