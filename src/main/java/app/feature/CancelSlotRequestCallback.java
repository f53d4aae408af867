/*
 * Converts the reply to a cancel-slot-request call into an Appointment for a ResultCallback; any
 * error reaches the caller as onError(null), without status code or message.
 */
package app.feature;

import io.aida.plato.models.Appointment;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

import app.util.ApiResponseCallback;

public final class CancelSlotRequestCallback extends ApiResponseCallback {
    final ResultCallback<Appointment> callback;

    CancelSlotRequestCallback(ResultCallback<Appointment> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int statusCode, String message) {
        this.callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Appointment appointment = new Appointment(JsonHelper.INSTANCE.parseObject(result));
        // Unlike the accept and create callbacks, no status code is passed with the result.
        this.callback.onSuccess(appointment);
    }
}
