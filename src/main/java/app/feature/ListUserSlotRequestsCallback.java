/*
 * Parses the reply listing one user's slot requests, read as a JSON array, into an AppointmentList
 * handed to a ResultCallback. Any error reaches the caller only as onError(null).
 */
package app.feature;

import io.aida.plato.models.AppointmentList;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

import app.util.ApiResponseCallback;

public final class ListUserSlotRequestsCallback extends ApiResponseCallback {
    final ResultCallback<AppointmentList> callback;

    ListUserSlotRequestsCallback(ResultCallback<AppointmentList> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int statusCode, String message) {
        this.callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        AppointmentList requests = new AppointmentList(JsonHelper.INSTANCE.parseArray(result));
        this.callback.onSuccess(requests);
    }
}
