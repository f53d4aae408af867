/*
 * Adapts the reply to a badge assignment into a User2 for a ResultCallback<User2>. On success the
 * body is parsed as one JSON object and wrapped as a User2.
 */
package app.feature;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;

import io.aida.plato.models.User2;

public final class BadgeAssignCallback  extends ApiResponseCallback {

    final ResultCallback<User2> callback;


    BadgeAssignCallback(ResultCallback<User2> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        this.callback.onSuccess(new User2(JsonHelper.INSTANCE.parseObject(result)));
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // A failure reaches the caller only as onError(null); the HTTP code and the message are
        // not passed on.
        this.callback.onError(null);
    }
}
