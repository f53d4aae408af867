/*
 * Finish action of the seeker-status AsyncJob: it passes the parsed FeedbackSummary to the
 * caller's onSuccess unchanged.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.models.FeedbackSummary;

public final class SeekerStatusResultCallback implements AsyncJob.AsyncResultAction<FeedbackSummary> {
  SeekerStatusResultCallback(ResultCallback<FeedbackSummary> callback) {
    this.callback = callback;
  }

  final ResultCallback<FeedbackSummary> callback;

  @Override
  public void onResult(FeedbackSummary asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
