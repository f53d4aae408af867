/*
 * Parses a successful join-room response as a JSON array into a RouteList. It does this inline in
 * onSuccess, with no background job. Failures reach the caller as onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;
import io.aida.plato.models.RouteList;

public final class JoinRoomCallback extends ApiResponseCallback {
  JoinRoomCallback(ResultCallback<RouteList> callback, OrganisationLevel level) {
    super(level);
    this.callback = callback;
  }

  final ResultCallback<RouteList> callback;

  @Override
  protected void onSuccess(String result) {
    callback.onSuccess(new RouteList(JsonHelper.INSTANCE.parseArray(result)));
  }

  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
