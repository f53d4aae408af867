/*
 * Finish action of the providers AsyncJob: it passes the parsed SpeakerList to the caller's
 * onSuccess unchanged.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;
import io.aida.plato.models.SpeakerList;

public final class ProvidersResultCallback implements AsyncJob.AsyncResultAction<SpeakerList> {
  ProvidersResultCallback(ResultCallback<SpeakerList> callback) {
    this.callback = callback;
  }

  final ResultCallback<SpeakerList> callback;

  @Override
  public void onResult(SpeakerList asyncResult) {
    callback.onSuccess(asyncResult);
  }
}
