/*
 * Fetches job posts for one job state. The URL is the base URL for the fixed "jobs" endpoint with
 * service-provider and job-state parameters appended. As a RemoteRequest, execute forwards just
 * the paging cursors and callback to sendRequest. The local store is a JobStateJobsRepository
 * scoped to the same job state.
 */
package app.feature;

import android.content.Context;

import app.repository.JobStateJobsRepository;

import app.sync.BaseRepository;
import app.sync.RemoteRequest;

import io.aida.plato.models.PostList4;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class JobRepository extends BaseRepository<PostList4> implements RemoteRequest<PostList4> {
    private final String jobStateId;

    public JobRepository(Context context, String featureId, OrganisationLevel level, String jobStateId) {
        super(context, featureId, level, new JobStateJobsRepository(context, featureId, level, jobStateId));
        this.jobStateId = jobStateId;
    }

    @Override
    protected String getEndpoint() {
        return "jobs";
    }

    @Override
    protected String buildUrl(String before, String after) {
        Intrinsics.checkNotNullParameter(before, "before");
        Intrinsics.checkNotNullParameter(after, "after");
        StringBuilder sb = new StringBuilder();
        sb.append(super.buildUrl(before, after));
        // Joined with "&" onto the base URL; for jobStateId "7" the tail is
        // "&service_provider=true&job_state_id=7".
        sb.append("&service_provider=true&job_state_id=");
        String str = this.jobStateId;
        return sb.append(str).toString();
    }

    @Override
    public void execute(String before, String after, String method, Map<String, String> params, Map<String, ? extends List<String>> arrayParams, ResultCallback<PostList4> callback) {
        Intrinsics.checkNotNullParameter(before, "before");
        Intrinsics.checkNotNullParameter(after, "after");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(arrayParams, "arrayParams");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // method, params and arrayParams are null-checked but not sent, so only the cursors and
        // the URL above shape the request.
        sendRequest(before, after, callback);
    }
}
