/*
 * Turns a poll list response into a ResultCallback, parsing the body as a JSON array into a
 * PollList.
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;

import io.aida.plato.models.PollList;

import kotlin.jvm.internal.Intrinsics;

public final class PollFetchCallback extends ApiResponseCallback {
   final ResultCallback<PollList> callback;

   PollFetchCallback(ResultCallback<PollList> callback, OrganisationLevel level) {
      super(level);
      this.callback = callback;
   }

   @Override
   protected void onError(int code, String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      // The code and message are dropped, so the caller only gets onError(null).
      this.callback.onError(null);
   }

   @Override
   protected void onSuccess(String result) {
      Intrinsics.checkNotNullParameter(result, "result");
      // The whole body must be a JSON array. Each element goes into the PollList built from
      // parseArray's result.
      this.callback.onSuccess(new PollList(JsonHelper.INSTANCE.parseArray(result)));
   }
}
