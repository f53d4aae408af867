/*
 * Reports whether creating a notification succeeded. Any successful reply becomes onSuccess(TRUE)
 * without reading the body, and any error becomes onError(null).
 */
package app.feature;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.util.ApiResponseCallback;

public final class NotificationCreateCallback extends ApiResponseCallback {

    final ResultCallback<Boolean> callback;

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The body is only checked for null, so the caller learns nothing about the notification
        // that was created.
        this.callback.onSuccess(Boolean.TRUE);
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.callback.onError(null);
    }

    NotificationCreateCallback(ResultCallback<Boolean> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }
}
