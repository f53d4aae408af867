/*
 * Parses a successful contact search, a single JSON object, into a User2. It returns the result
 * directly from onSuccess, with no background job. Errors reach the caller as onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;
import io.aida.plato.models.User2;

public final class SearchContactsCallback extends ApiResponseCallback {
	SearchContactsCallback(ResultCallback<User2> callback, OrganisationLevel level) {
		super(level);
		this.callback = callback;
	}

	final ResultCallback<User2> callback;

  @Override
  protected void onSuccess(String result) {
    User2 model = new User2(JsonHelper.INSTANCE.parseObject(result));
    callback.onSuccess(model);
  }

  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
