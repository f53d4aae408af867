/*
 * Turns a provider-responses reply into an EntryList. The JSON array is parsed in an AsyncJob
 * background step, and ProviderResponsesResultCallback hands the list on. Errors reach the caller
 * as onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import com.arasthel.asyncjob.AsyncJob;
import app.util.ApiResponseCallback;
import io.aida.plato.models.EntryList;

public final class ProviderResponsesCallback extends ApiResponseCallback {
  ProviderResponsesCallback(ResultCallback<EntryList> callback, OrganisationLevel level) {
    super(level);
    this.callback = callback;
  }

  final ResultCallback<EntryList> callback;

  @Override
  protected void onSuccess(final String result) {
    // onSuccess returns before parsing finishes, and the result arrives later through the job's
    // finish action.
    new AsyncJob.AsyncJobBuilder<EntryList>()
        .doInBackground(() -> {
          return new EntryList(JsonHelper.INSTANCE.parseArray(result));
        })
        .doWhenFinished(new ProviderResponsesResultCallback(callback))
        .create().start();
  }

  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
