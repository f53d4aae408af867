package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import io.aida.plato.models.Conversation;

import kotlin.jvm.internal.Intrinsics;

/**
 * API callback that, after participants were added, syncs the conversation list
 * and returns the {@link Conversation} parsed from the response through the
 * wrapped callback.
 */
public final class ConversationSendCallback extends ApiResponseCallback {

    final ResultCallback<Conversation> callback;
    final ConversationRepository repository;

    /** Creates a callback that reports the synced conversation via {@code callback}. */
    ConversationSendCallback(ResultCallback<Conversation> callback, ConversationRepository repository,
            OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.repository = repository;
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The status code and message are dropped; the caller only learns that the request failed.
        callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The list is synced first so the local store reflects the change; the reported
        // conversation still comes from this response.
        repository.syncConversations(new ConversationLoadCallback(callback, result));
    }
}
