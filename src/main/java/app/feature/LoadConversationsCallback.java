package app.feature;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.ItemCatalog;

import kotlin.jvm.internal.Intrinsics;

/** Dispatches the loaded {@link ItemCatalog} to a {@link FragmentGuard}. */
public final class LoadConversationsCallback implements AsyncJob.AsyncResultAction<ItemCatalog> {

    final FragmentGuard<ItemCatalog> callback;

    /** Creates a callback that forwards results to the given fragment guard. */
    LoadConversationsCallback(FragmentGuard<ItemCatalog> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(ItemCatalog actionResult) {
        Intrinsics.checkNotNullParameter(actionResult, "actionResult");
        // Delivery is left to the guard; this listener has no error path.
        callback.dispatchIfActive(true, actionResult);
    }
}
