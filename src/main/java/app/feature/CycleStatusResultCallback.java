package app.feature;

import app.task.TaskRunner;
import io.aida.plato.models.SelfEvaluation;

/**
 * Passes the parsed evaluation to the caller unchanged. This listener never reports errors.
 */
public final class CycleStatusResultCallback implements TaskRunner.ResultListener<SelfEvaluation> {
  CycleStatusResultCallback(Callback<SelfEvaluation> callback) {
    this.callback = callback;
  }

  final Callback<SelfEvaluation> callback;

  @Override
  public void onResult(SelfEvaluation asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
