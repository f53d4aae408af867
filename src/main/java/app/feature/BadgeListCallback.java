/*
 * Adapts the reply to a badge-list request into a ResultCallback<BadgeList>, parsing the whole
 * body as a JSON array before wrapping it.
 */
package app.feature;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiResponseCallback;

import io.aida.plato.models.BadgeList;

public final class BadgeListCallback  extends ApiResponseCallback {

    final ResultCallback<BadgeList> callback;

    BadgeListCallback(ResultCallback<BadgeList> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The body must be a JSON array here, unlike the single JSON object expected when a badge
        // is assigned.
        this.callback.onSuccess(new BadgeList(JsonHelper.INSTANCE.parseArray(result)));
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // As with the other callbacks, the code and message are dropped and the caller receives
        // only null.
        this.callback.onError(null);
    }
}
