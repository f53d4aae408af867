/*
 * Forwards a Network parsed in the background straight to the caller's onSuccess, with no caching.
 * This ends the sub-organisation fetch started by OrganisationRepository.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.Network;

public final class OrganisationParseListener implements AsyncJob.AsyncResultAction<Network> {

    final ResultCallback<Network> callback;

    OrganisationParseListener(ResultCallback<Network> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Network asyncResult) {
        callback.onSuccess(asyncResult);
    }
}
