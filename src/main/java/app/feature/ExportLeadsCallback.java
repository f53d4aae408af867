/*
 * Reduces the export-leads response to success or failure. Any success reports true and ignores
 * the body, while any error reports onError(null) without the code or message.
 */
package app.feature;

import app.config.OrganisationLevel;
import app.util.ApiResponseCallback;

public final class ExportLeadsCallback extends ApiResponseCallback {
	ExportLeadsCallback(ResultCallback<Boolean> callback, OrganisationLevel level) {
		super(level);
		this.callback = callback;
	}

	final ResultCallback<Boolean> callback;

  @Override
  protected void onSuccess(String result) {
    callback.onSuccess(true);
  }

  @Override
  protected void onError(int code, String message) {
    callback.onError(null);
  }
}
