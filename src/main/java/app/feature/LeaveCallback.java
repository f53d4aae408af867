package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import io.aida.plato.models.Conversation;

import kotlin.jvm.internal.Intrinsics;

/**
 * API callback that, after a participant removal, syncs the conversation list
 * and returns the updated {@link Conversation} through the wrapped callback.
 */
public final class LeaveCallback extends ApiResponseCallback {

    final ResultCallback<Conversation> callback;
    final ConversationRepository repository;

    /** Creates a callback that reports the synced conversation via {@code callback}. */
    LeaveCallback(ResultCallback<Conversation> callback, ConversationRepository repository,
            OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.repository = repository;
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The code and message are discarded; every failure reaches the caller as onError(null).
        callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Syncs first so the local store drops or updates the conversation; the reported one is
        // parsed from this response.
        repository.syncConversations(new LeaveLoadCallback(callback, result));
    }
}
