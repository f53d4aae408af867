package app.feature;

import app.task.TaskRunner;
import io.aida.plato.models.FeedbackSummary;

/**
 * Passes the parsed summary to the caller unchanged. This listener never reports errors.
 */
public final class SeekerStatusResultCallback implements TaskRunner.ResultListener<FeedbackSummary> {
  SeekerStatusResultCallback(Callback<FeedbackSummary> callback) {
    this.callback = callback;
  }

  final Callback<FeedbackSummary> callback;

  @Override
  public void onResult(FeedbackSummary asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
