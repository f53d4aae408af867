package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;

import app.util.ApiRequestBuilder;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.CartItemList;
import io.aida.plato.models.User2;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

/**
 * Fetches one worker's job incentives for a period, for the signed-in user. It sends a GET-style
 * request to the feature's worker_job_incentives URL with a period query. IncentivesCallback turns
 * the reply into a CartItemList.
 */
public final class WorkerIncentivesLoader {
    private final Context context;
    private final String featureId;
    private final OrganisationLevel level;
    /**
     * The user session is created once in the constructor and read on every fetch.
     */
    private UserService session;

    public WorkerIncentivesLoader(Context context, String featureId, OrganisationLevel level) {
        this.context = context;
        this.featureId = featureId;
        this.level = level;
        this.session = new UserService(context, level);
    }

    public final void fetchIncentives(String period, User2 worker, ResultCallback<CartItemList> callback) {
        // With no signed-in user, the fetch fails at once with onError(null) and sends nothing.
        if (this.session.currentUser() == null) {
            callback.onError(null);
            return;
        }
        OrganisationLevel level = this.level;
        // For worker id 5 and period "monthly", the URL is featureJsonUrl(featureId,
        // "worker_job_incentives/5") with period=monthly added as a query. The worker must be
        // non-null.
        Future<Response<String>> call = ((Builders.Any.B) ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, this.session.currentUser()).download(level.featureJsonUrl(this.featureId, "worker_job_incentives/" + worker.getId())).addQuery("period", period)).asString().withResponse();
        call.setCallback(new IncentivesCallback(callback, level));
    }
}
