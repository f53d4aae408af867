package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import io.aida.plato.models.Conversation;

import kotlin.jvm.internal.Intrinsics;

/**
 * API callback that, after a new group is created, syncs the conversation list
 * and returns the newly created {@link Conversation} through the wrapped callback.
 */
public final class CreateGroupCallback extends ApiResponseCallback {

    final ResultCallback<Conversation> callback;
    final ConversationRepository repository;

    /** Creates a callback that reports the synced conversation via {@code callback}. */
    CreateGroupCallback(ResultCallback<Conversation> callback, ConversationRepository repository,
            OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.repository = repository;
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The code and message are discarded, so callers get onError(null) for every failure.
        callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Syncs first so the new group is in the local store; the returned conversation is parsed
        // from this response.
        repository.syncConversations(new CreateGroupLoadCallback(callback, result));
    }
}
