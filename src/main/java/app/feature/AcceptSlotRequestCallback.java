/*
 * Turns the server reply to an accept-slot-request call into an Appointment for an ItemCallback,
 * or into a failure that carries the status code.
 */
package app.feature;

import io.aida.plato.models.Appointment;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

import app.util.ApiResponseCallback;

public final class AcceptSlotRequestCallback extends ApiResponseCallback {
    final ItemCallback<Appointment> callback;

    AcceptSlotRequestCallback(ItemCallback<Appointment> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int statusCode, String message) {
        // The message text is dropped, so only the status code reaches the caller, with a null
        // payload.
        this.callback.onFailure(statusCode, null);
    }

    @Override
    protected void onSuccess(String result) {
        Appointment appointment = new Appointment(JsonHelper.INSTANCE.parseObject(result));
        // The success code is a fixed 200 and is not read from the response.
        this.callback.onSuccess(200, appointment);
    }
}
