package app.feature;

import io.aida.plato.models.Conversation;
import io.aida.plato.models.ItemCatalog;

import java.util.List;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback used after syncing conversations for a participant removal: it ignores
 * the resulting catalogue and parses the raw {@code result} JSON into a
 * {@link Conversation}, forwarding it to the wrapped callback.
 */
public final class LeaveLoadCallback extends ResultCallback<ItemCatalog> {

    final ResultCallback<Conversation> callback;
    final String result;

    /** Creates a callback that parses {@code result} and reports it via {@code callback}. */
    LeaveLoadCallback(ResultCallback<Conversation> callback, String result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void onError(List<String> list) {
        // A failed sync fails the operation even though the removal request succeeded.
        callback.onError(null);
    }

    @Override
    public void onSuccess(ItemCatalog data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Parsed from the removal response; the synced catalogue only signals that the sync is
        // done.
        Conversation conversation = new Conversation(JsonHelper.INSTANCE.parseObject(result));
        callback.onSuccess(conversation);
    }
}
