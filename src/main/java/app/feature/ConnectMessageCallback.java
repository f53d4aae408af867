package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import io.aida.plato.models.ConnectMessage;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

/** API callback that parses a sent connect message JSON response into a {@link ConnectMessage} and forwards it. */
public final class ConnectMessageCallback extends ApiResponseCallback {

    final ResultCallback<ConnectMessage> callback;

    /** Creates a callback that parses the created message and reports it via {@code callback}. */
    ConnectMessageCallback(ResultCallback<ConnectMessage> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The code and message are dropped, so the caller gets onError(null).
        callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The response must be a single JSON object describing the created message.
        ConnectMessage message = new ConnectMessage(JsonHelper.INSTANCE.parseObject(result));
        callback.onSuccess(message);
    }
}
