package app.feature;

import app.config.OrganisationLevel;
import app.json.Json;
import app.task.TaskRunner;
import app.util.ApiResponseCallback;
import io.aida.plato.models.FeedbackCycleList;

public final class TalveTraCallback extends ApiResponseCallback {
  TalveTraCallback(Callback<FeedbackCycleList> callback, OrganisationLevel level) {
    super(level);
    this.callback = callback;
  }

  final Callback<FeedbackCycleList> callback;

  @Override
  protected void onSuccess(final String result) {
    // Parsing runs as a TaskRunner task. onSuccess returns before the caller is notified through
    // TalveTraResultCallback.
    new TaskRunner.Builder<FeedbackCycleList>()
        .withTask(() -> {
          return new FeedbackCycleList(Json.INSTANCE.parseArray(result));
        })
        .withListener(new TalveTraResultCallback(callback))
        .build().execute();
  }

  /**
   * Failures skip TaskRunner and reach the caller directly as onError(null).
   */
  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
