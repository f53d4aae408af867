package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import io.aida.plato.models.MessageList;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

/** API callback that parses a JSON array of connect messages into a {@link MessageList} and forwards it. */
public final class ConnectMessagesCallback extends ApiResponseCallback {

    final ResultCallback<MessageList> callback;

    /** Creates a callback that parses the message list and reports it via {@code callback}. */
    ConnectMessagesCallback(ResultCallback<MessageList> callback, OrganisationLevel level) {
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
        // Expects a JSON array; the messages are handed over as parsed, and nothing is stored
        // locally.
        MessageList messages = new MessageList(JsonHelper.INSTANCE.parseArray(result));
        callback.onSuccess(messages);
    }
}
