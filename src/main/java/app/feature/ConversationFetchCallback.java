package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import io.aida.plato.models.Conversation;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

/** API callback that parses a conversation JSON response into a {@link Conversation} and forwards it. */
public final class ConversationFetchCallback extends ApiResponseCallback {

    final ResultCallback<Conversation> callback;

    /** Creates a callback that parses a single conversation and reports it via {@code callback}. */
    ConversationFetchCallback(ResultCallback<Conversation> callback, OrganisationLevel level) {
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
        // A single JSON object from fetchConversation, not written to the local store.
        Conversation conversation = new Conversation(JsonHelper.INSTANCE.parseObject(result));
        callback.onSuccess(conversation);
    }
}
