/*
 * Finish action of the cycle-status AsyncJob: it hands the parsed SelfEvaluation unchanged to the
 * caller's onSuccess.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.models.SelfEvaluation;

public final class CycleStatusResultCallback implements AsyncJob.AsyncResultAction<SelfEvaluation> {
  CycleStatusResultCallback(ResultCallback<SelfEvaluation> callback) {
    this.callback = callback;
  }

  final ResultCallback<SelfEvaluation> callback;

  @Override
  public void onResult(SelfEvaluation asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
