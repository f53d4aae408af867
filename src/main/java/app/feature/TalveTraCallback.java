/*
 * Turns the published feedback-cycles reply into a FeedbackCycleList. The JSON array is parsed in
 * a background AsyncJob, and TalveTraResultCallback passes the list on. Errors drop the status
 * code and message and reach the caller as onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import com.arasthel.asyncjob.AsyncJob;
import app.util.ApiResponseCallback;
import io.aida.plato.models.FeedbackCycleList;

public final class TalveTraCallback extends ApiResponseCallback {
  TalveTraCallback(ResultCallback<FeedbackCycleList> callback, OrganisationLevel level) {
    super(level);
    this.callback = callback;
  }

  final ResultCallback<FeedbackCycleList> callback;

  @Override
  protected void onSuccess(final String result) {
    // Parsing runs as a TaskRunner task. onSuccess returns before the caller is notified through
    // TalveTraResultCallback.
    new AsyncJob.AsyncJobBuilder<FeedbackCycleList>()
        .doInBackground(() -> {
          return new FeedbackCycleList(JsonHelper.INSTANCE.parseArray(result));
        })
        .doWhenFinished(new TalveTraResultCallback(callback))
        .create().start();
  }

  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
