package app.feature;

import app.task.TaskRunner;
import io.aida.plato.models.SpeakerList;

/**
 * Passes the parsed speakers to the caller unchanged. This listener never reports errors.
 */
public final class ProvidersResultCallback implements TaskRunner.ResultListener<SpeakerList> {
  ProvidersResultCallback(Callback<SpeakerList> callback) {
    this.callback = callback;
  }

  final Callback<SpeakerList> callback;

  @Override
  public void onResult(SpeakerList asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
