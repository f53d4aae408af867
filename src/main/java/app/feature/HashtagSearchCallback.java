/*
 * Adapts a hashtag search response to an ItemCallback, parsing a successful body as a JSON array
 * into a TagList3.
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;

import io.aida.plato.models.TagList3;

import kotlin.jvm.internal.Intrinsics;

public final class HashtagSearchCallback extends ApiResponseCallback {
   final ItemCallback<TagList3> callback;

   HashtagSearchCallback(ItemCallback<TagList3> callback, OrganisationLevel level) {
      super(level);
      this.callback = callback;
   }

   @Override
   protected void onError(int code, String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      // The error status code is passed on with a null payload. The server message is dropped.
      this.callback.onFailure(code, null);
   }

   @Override
   protected void onSuccess(String result) {
      Intrinsics.checkNotNullParameter(result, "result");
      // Success is always reported with code 200, whatever status the response had. A body that is
      // not a JSON array fails inside parseArray.
      this.callback.onSuccess(200, new TagList3(JsonHelper.INSTANCE.parseArray(result)));
   }
}
