/*
 * Turns the seeker-status reply into a FeedbackSummary. The JSON object is parsed in an AsyncJob
 * background step, and SeekerStatusResultCallback hands the result on. Errors reach the caller as
 * onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import com.arasthel.asyncjob.AsyncJob;
import app.util.ApiResponseCallback;
import io.aida.plato.models.FeedbackSummary;

public final class SeekerStatusCallback extends ApiResponseCallback {
  SeekerStatusCallback(ResultCallback<FeedbackSummary> callback, OrganisationLevel level) {
    super(level);
    this.callback = callback;
  }

  final ResultCallback<FeedbackSummary> callback;

  @Override
  protected void onSuccess(final String result) {
    // onSuccess returns before parsing finishes, and the caller hears back only through the job's
    // finish action.
    new AsyncJob.AsyncJobBuilder<FeedbackSummary>()
        .doInBackground(() -> {
          return new FeedbackSummary(JsonHelper.INSTANCE.parseObject(result));
        })
        .doWhenFinished(new SeekerStatusResultCallback(callback))
        .create().start();
  }

  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
