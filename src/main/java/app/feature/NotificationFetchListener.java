/*
 * Receives the TagList produced by the background job in NotificationFetchCallback and forwards it
 * to the caller's onSuccess.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;
import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.models.TagList;

public final class NotificationFetchListener implements AsyncJob.AsyncResultAction<TagList> {
    @Override
    public void onResult(TagList p0) {
        // parseTagList always returns a new TagList, so this check does not fire on that path.
        Intrinsics.checkNotNullParameter(p0, "p0");
        this.callback.onSuccess(p0);
    }

    final ResultCallback<TagList> callback;

    NotificationFetchListener(ResultCallback<TagList> callback) {
        this.callback = callback;
    }
}
