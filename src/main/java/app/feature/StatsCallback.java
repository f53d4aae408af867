/*
 * Completes a stats request. A successful JSON body is parsed into LoginStats and passed to the
 * caller; any failure reaches the caller as onError(null), with the code and message dropped.
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;
import io.aida.plato.models.LoginStats;

public final class StatsCallback extends ApiResponseCallback {

    final ResultCallback<LoginStats> callback;

    StatsCallback(ResultCallback<LoginStats> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String result) {
        this.callback.onSuccess(new LoginStats(JsonHelper.INSTANCE.parseObject(result)));
    }

    @Override
    protected void onError(int code, String message) {
        this.callback.onError(null);
    }
}
