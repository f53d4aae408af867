/*
 * Finish action of the provider-responses AsyncJob: it passes the parsed EntryList to the caller's
 * onSuccess as is.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.models.EntryList;

public final class ProviderResponsesResultCallback implements AsyncJob.AsyncResultAction<EntryList> {
  ProviderResponsesResultCallback(ResultCallback<EntryList> callback) {
    this.callback = callback;
  }

  final ResultCallback<EntryList> callback;

  @Override
  public void onResult(EntryList asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
