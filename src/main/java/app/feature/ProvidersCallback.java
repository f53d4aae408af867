/*
 * Turns the show-providers reply into a SpeakerList. The JSON array is parsed in an AsyncJob
 * background step, and ProvidersResultCallback hands the list on. Errors reach the caller as
 * onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import com.arasthel.asyncjob.AsyncJob;
import app.util.ApiResponseCallback;
import io.aida.plato.models.SpeakerList;

public final class ProvidersCallback extends ApiResponseCallback {
  ProvidersCallback(ResultCallback<SpeakerList> callback, OrganisationLevel level) {
    super(level);
    this.callback = callback;
  }

  final ResultCallback<SpeakerList> callback;

  @Override
  protected void onSuccess(final String result) {
    // onSuccess returns before parsing finishes, and the caller is notified only when the job's
    // finish action runs.
    new AsyncJob.AsyncJobBuilder<SpeakerList>()
        .doInBackground(() -> {
          return new SpeakerList(JsonHelper.INSTANCE.parseArray(result));
        })
        .doWhenFinished(new ProvidersResultCallback(callback))
        .create().start();
  }

  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
