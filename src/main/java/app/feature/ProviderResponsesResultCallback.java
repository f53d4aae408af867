package app.feature;

import app.task.TaskRunner;
import io.aida.plato.models.EntryList;

/**
 * Passes the parsed entries to the caller unchanged. This listener never reports errors.
 */
public final class ProviderResponsesResultCallback implements TaskRunner.ResultListener<EntryList> {
  ProviderResponsesResultCallback(Callback<EntryList> callback) {
    this.callback = callback;
  }

  final Callback<EntryList> callback;

  @Override
  public void onResult(EntryList asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
