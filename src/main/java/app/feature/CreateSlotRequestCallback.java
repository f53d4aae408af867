/*
 * Turns the reply to a create-slot-request call into an Appointment for an ItemCallback; an error
 * passes only the status code, with a null payload.
 */
package app.feature;

import io.aida.plato.models.Appointment;

import app.config.OrganisationLevel;

import app.json.JsonHelper;

import app.util.ApiResponseCallback;

public final class CreateSlotRequestCallback extends ApiResponseCallback {

    final ItemCallback<Appointment> callback;

    CreateSlotRequestCallback(ItemCallback<Appointment> callback, OrganisationLevel level) {
        super(level);
        this.callback = callback;
    }

    @Override
    protected void onError(int statusCode, String message) {
        this.callback.onFailure(statusCode, null);
    }

    @Override
    protected void onSuccess(String result) {
        Appointment appointment = new Appointment(JsonHelper.INSTANCE.parseObject(result));
        // A fixed 200 is reported here, not the status of the actual response.
        this.callback.onSuccess(200, appointment);
    }
}
