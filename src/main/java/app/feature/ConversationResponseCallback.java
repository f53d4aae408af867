package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import io.aida.plato.models.Conversation;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

/** API callback that parses a conversation JSON response into a {@link Conversation} and forwards it. */
public final class ConversationResponseCallback extends ApiResponseCallback {

    /**
     * Used by getConversationForEntity.
     */
    final ResultCallback<Conversation> callback;

    /** Creates a callback that parses a single conversation and reports it via {@code callback}. */
    ConversationResponseCallback(ResultCallback<Conversation> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The response must be a single JSON object; the conversation is returned without being
        // saved locally.
        Conversation conversation = new Conversation(JsonHelper.INSTANCE.parseObject(result));
        callback.onSuccess(conversation);
    }
}
