/*
 * Final step after an organisation is saved: it stores the Network in the shared in-memory Cache
 * under the Network's own id and only then passes it to the caller's onSuccess.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.Network;

public final class OrganisationCacheListener implements AsyncJob.AsyncResultAction<Network> {

    final ResultCallback<Network> callback;

    OrganisationCacheListener(ResultCallback<Network> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Network asyncResult) {
        // cache
        Cache.Companion.getInstance().put(asyncResult.getId(), asyncResult);
        callback.onSuccess(asyncResult);
    }

}
