package app.feature;

import io.aida.plato.models.Conversation;
import io.aida.plato.models.ItemCatalog;

import java.util.List;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback used after syncing conversations: it ignores the resulting catalogue
 * and parses the raw {@code result} JSON into a {@link Conversation}, forwarding
 * it to the wrapped callback (or reporting an error if the sync failed).
 */
public final class ConversationLoadCallback extends ResultCallback<ItemCatalog> {

    final ResultCallback<Conversation> callback;
    final String result;

    /** Creates a callback that parses {@code result} and reports it via {@code callback}. */
    ConversationLoadCallback(ResultCallback<Conversation> callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onError(List<String> list) {
        // A failed sync fails the whole operation, even though the add request itself succeeded.
        callback.onError(null);
    }

    @Override
    public void onSuccess(ItemCatalog data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Parsed from the earlier add response, not from the synced catalogue passed in.
        Conversation conversation = new Conversation(JsonHelper.INSTANCE.parseObject(result));
        callback.onSuccess(conversation);
    }
}
