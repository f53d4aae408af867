/*
 * Turns a poll-creation response into a yes/no ResultCallback, with no details on either outcome.
 */
package app.feature;

import app.config.OrganisationLevel;
import app.util.ApiResponseCallback;

import kotlin.jvm.internal.Intrinsics;

public final class PollCreateCallback extends ApiResponseCallback {
   final ResultCallback<Boolean> callback;

   PollCreateCallback(ResultCallback<Boolean> callback, OrganisationLevel level) {
      super(level);
      this.callback = callback;
   }

   @Override
   protected void onError(int code, String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      // Both the code and the message are dropped, so the caller only learns that creation failed.
      this.callback.onError(null);
   }

   @Override
   protected void onSuccess(String result) {
      Intrinsics.checkNotNullParameter(result, "result");
      // The response body is not read. Any successful response counts as created.
      this.callback.onSuccess(true);
   }
}
