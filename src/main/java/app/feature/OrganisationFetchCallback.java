/*
 * Handles a sub-organisation lookup reply. The JSON body is parsed into a Network in a background
 * job and handed to OrganisationParseListener, which passes it to the caller. Unlike the
 * full-organisation path, nothing is saved or cached, and any error becomes onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.Network;

public final class OrganisationFetchCallback extends ApiResponseCallback {

    final ResultCallback<Network> callback;

    OrganisationFetchCallback(ResultCallback<Network> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String result) {

        new AsyncJob.AsyncJobBuilder<Network>()
                .doInBackground(() -> new Network(JsonHelper.INSTANCE.parseObject(result)))
                .doWhenFinished(new OrganisationParseListener(callback))
                .create().start();

    }

    @Override
    protected void onError(int code, String message) {
        callback.onError(null);
    }
}
