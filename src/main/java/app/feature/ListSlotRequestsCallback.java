/*
 * Parses the reply to a slot-request range query, read as a JSON array, into an AppointmentList
 * for a ResultCallback; errors become onError(null) without code or message.
 */
package app.feature;

import io.aida.plato.models.AppointmentList;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

import app.util.ApiResponseCallback;

public final class ListSlotRequestsCallback extends ApiResponseCallback {
    final ResultCallback<AppointmentList> callback;

    ListSlotRequestsCallback(ResultCallback<AppointmentList> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int statusCode, String message) {
        this.callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        this.callback.onSuccess(new AppointmentList(JsonHelper.INSTANCE.parseArray(result)));
    }
}
