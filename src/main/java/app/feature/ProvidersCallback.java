package app.feature;

import app.config.OrganisationLevel;
import app.json.Json;
import app.task.TaskRunner;
import app.util.ApiResponseCallback;
import io.aida.plato.models.SpeakerList;

public final class ProvidersCallback extends ApiResponseCallback {
  ProvidersCallback(Callback<SpeakerList> callback, OrganisationLevel level) {
    super(level);
    this.callback = callback;
  }

  final Callback<SpeakerList> callback;

  @Override
  protected void onSuccess(final String result) {
    // The JSON array is parsed in a TaskRunner task, so the caller hears back only after that task
    // delivers.
    new TaskRunner.Builder<SpeakerList>()
        .withTask(() -> {
          return new SpeakerList(Json.INSTANCE.parseArray(result));
        })
        .withListener(new ProvidersResultCallback(callback))
        .build().execute();
  }

  /**
   * Failures bypass TaskRunner and reach the caller directly as onError(null).
   */
  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
