/*
 * Handles the reply to a notification-list request. The body is parsed as a JSON array into a
 * TagList inside a background AsyncJob, so parsing happens off the calling thread.
 * NotificationFetchListener then hands the TagList to the caller. Errors skip the job and go
 * straight to onError(null).
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;
import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;

import io.aida.plato.models.TagList;

public final class NotificationFetchCallback extends ApiResponseCallback {

    /**
     * This method is static, so the background lambda captures only the result string and not this
     * callback.
     */
    private static final TagList parseTagList(String result) {
        Intrinsics.checkNotNullParameter(result, "$result");
        TagList response = new TagList(JsonHelper.INSTANCE.parseArray(result));
        return response;
    }

    final ResultCallback<TagList> callback;

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // Parse the result in a task and pass it on to the listener.
        new AsyncJob.AsyncJobBuilder<TagList>().doInBackground(() -> parseTagList(result)).doWhenFinished(new NotificationFetchListener(this.callback)).create().start();
    }


    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // A failure reaches the caller only as onError(null), without the HTTP code or message.
        this.callback.onError(null);
    }

    NotificationFetchCallback(ResultCallback<TagList> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }
}
