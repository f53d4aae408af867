package app.feature;

import io.aida.plato.models.JobItem;

import app.config.OrganisationLevel;

import app.util.ApiResponseCallback;

/**
 * Finishes a job-log upload. On success it marks that log synced in the feed's store and then
 * passes on the server's body. On failure it reports a null error list and leaves the log pending.
 */
public final class UploadCallback extends ApiResponseCallback {
    final ResultCallback<String> callback;
    final JobLogsFeed feed;
    final JobItem jobLog;

    UploadCallback(ResultCallback<String> resultCallback, JobLogsFeed jobLogsFeed, JobItem jobItem, OrganisationLevel level) {
        super(level);
        this.callback = resultCallback;
        this.feed = jobLogsFeed;
        this.jobLog = jobItem;
    }

    @Override
    protected void onError(int code, String message) {
        // The log is not marked synced here, so it stays pending.
        this.callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        // The log is marked synced before the caller is told, so the caller sees the store already
        // updated.
        JobLogsFeed.storeOf(this.feed).markSynced(this.jobLog);
        this.callback.onSuccess(result);
    }
}
