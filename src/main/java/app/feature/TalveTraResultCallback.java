package app.feature;

import app.task.TaskRunner;
import io.aida.plato.models.FeedbackCycleList;

/**
 * Passes the parsed list from TaskRunner to the caller unchanged. This listener never reports
 * errors.
 */
public final class TalveTraResultCallback implements TaskRunner.ResultListener<FeedbackCycleList> {
  TalveTraResultCallback(Callback<FeedbackCycleList> callback) {
    this.callback = callback;
  }

  final Callback<FeedbackCycleList> callback;

  @Override
  public void onResult(FeedbackCycleList asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
