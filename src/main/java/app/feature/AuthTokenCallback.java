/*
 * Reads the "token" string from the JSON reply to an auth-token request and hands it to a
 * ResultCallback. Both a failed call and a reply without that field end in onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

import app.util.ApiResponseCallback;

import java.util.Objects;

public final class AuthTokenCallback extends ApiResponseCallback {
    final ResultCallback<String> callback;

    AuthTokenCallback(ResultCallback<String> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int statusCode, String message) {
        // Status code and message are both discarded, so callers cannot tell a failed call from a
        // reply that has no token.
        this.callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        ResultCallback<String> resultCallback = this.callback;
        JsonHelper json = JsonHelper.INSTANCE;
        // A reply such as {"token":"abc"} passes "abc" to onSuccess.
        String token = json.getStringOrNull(json.parseObject(result), "token");
        // A null token is reported through onError.
        if (token == null) {
            resultCallback.onError(null);
            return;
        }
        Objects.requireNonNull(token);
        resultCallback.onSuccess(token);
    }
}
