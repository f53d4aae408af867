package app.feature;

import app.util.ApiResponseCallback;

import app.config.OrganisationLevel;

import io.aida.plato.models.Conversation;
import io.aida.plato.models.ItemCatalog;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import app.repository.ConversationRepository;

/**
 * API callback that merges freshly downloaded conversations into the local
 * store, deleting locally known conversations that are no longer present on the
 * server, and returns the full fetched catalogue through the wrapped callback.
 */
public final class MergeConversationsCallback extends ApiResponseCallback {

    final ResultCallback<ItemCatalog> callback;
    final ConversationRepository store;

    /** Creates a callback that reports the fetched catalogue via {@code callback}. */
    MergeConversationsCallback(ResultCallback<ItemCatalog> callback, ConversationRepository store,
            OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.store = store;
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Nothing is saved or deleted on error.
        callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        JsonHelper parser = JsonHelper.INSTANCE;
        // The response must be a JSON array of conversations.
        ItemCatalog conversations = new ItemCatalog(parser.parseArray(result));

        // Local conversations that the server no longer returns
        List<Conversation> removed = new ArrayList<>();
        // Removals are collected against the store contents before any save, matching by id. With
        // n local and m fetched items this costs up to n*m comparisons.
        for (Conversation conversation : store.getAll()) {
            Conversation match = null;
            for (Conversation item : conversations) {
                if (Intrinsics.areEqual(item.getId(), conversation.getId())) {
                    match = item;
                    break;
                }
            }
            if (match == null) {
                removed.add(conversation);
            }
        }
        for (Conversation conversation : conversations) {
            Intrinsics.checkNotNullExpressionValue(conversation, "conversation");
            // Every fetched conversation is saved, existing ones included, and items with
            // duplicate ids are saved in turn.
            store.save(conversation);
        }
        for (Conversation conversation : removed) {
            // An empty server list deletes every local conversation.
            store.delete(conversation);
        }
        // The caller gets the fetched catalogue, not a fresh read of the store.
        callback.onSuccess(conversations);
    }
}
