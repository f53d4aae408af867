/*
 * Finish action of the published-cycles AsyncJob: it passes the parsed FeedbackCycleList to the
 * caller's onSuccess unchanged.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.models.FeedbackCycleList;

public final class TalveTraResultCallback implements AsyncJob.AsyncResultAction<FeedbackCycleList> {
  TalveTraResultCallback(ResultCallback<FeedbackCycleList> callback) {
    this.callback = callback;
  }

  final ResultCallback<FeedbackCycleList> callback;

  @Override
  public void onResult(FeedbackCycleList asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
