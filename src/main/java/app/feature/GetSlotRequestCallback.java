/*
 * Parses the reply to a single-slot-request lookup into an Appointment for a ResultCallback. On
 * error the status code and message are discarded and onError(null) is called.
 */
package app.feature;

import io.aida.plato.models.Appointment;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

import app.util.ApiResponseCallback;

public final class GetSlotRequestCallback extends ApiResponseCallback {
    final ResultCallback<Appointment> callback;

    GetSlotRequestCallback(ResultCallback<Appointment> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int statusCode, String message) {
        this.callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        this.callback.onSuccess(new Appointment(JsonHelper.INSTANCE.parseObject(result)));
    }
}
