/*
 * Handles the reply to a full organisation download. The raw JSON body is saved through
 * OrganisationRepository in a background job. The returned Network then goes to
 * OrganisationCacheListener, which puts it in the in-memory cache before reporting success. Server
 * errors skip saving and reach the caller as onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.util.ApiResponseCallback;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.Network;

public final class OrganisationCacheCallback extends ApiResponseCallback {

    final ResultCallback<Network> callback;

    final OrganisationRepository repository;

    OrganisationCacheCallback(ResultCallback<Network> callback,
                              OrganisationRepository repository,
                              OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.repository = repository;
    }

    @Override
    protected void onSuccess(String result) {

        // The save writes the store inside a transaction, so it is kept off the callback thread.
        new AsyncJob.AsyncJobBuilder<Network>()
                .doInBackground(() -> OrganisationRepository.persistOrganisation(repository, result))
                .doWhenFinished(new OrganisationCacheListener(callback))
                .create().start();

    }

    @Override
    protected void onError(int code, String message) {
        callback.onError(null);
    }
}
