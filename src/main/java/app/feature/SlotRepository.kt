/*
 * Wraps the server's slot and appointment calls for the signed-in user. Each public method first
 * reads the current user from UserService. If there is none, it fails at once through its callback
 * without sending anything: ItemCallback gets 500 with null, and ResultCallback gets
 * onError(null). Requests go to level.jsonUrl paths under users/{id}/slots. Each request has a
 * small ApiResponseCallback subclass that parses the body into a SlotList or an Appointment and
 * turns errors into failures with no message.
 */
package app.feature

import android.content.Context
import app.config.OrganisationLevel
import app.json.JsonHelper
import app.util.ApiRequestBuilder
import app.util.ApiResponseCallback
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.aida.plato.models.Appointment
import io.aida.plato.models.SlotList
import io.aida.plato.models.TimeOff
import io.aida.plato.models.User2
import org.json.JSONObject
import java.net.HttpURLConnection

class SlotRepository (private val context: Context, private val level: OrganisationLevel) {

    private val userSession = UserService(context, level)

    /**
     * Parses the response as a JSON array into a SlotList and reports it with 200; on error only
     * the status code is passed on.
     */
    class CreateSlotsCallback(private val callback: ItemCallback<SlotList>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            val slotList = SlotList(JsonHelper.parseArray(result))
            callback.onSuccess(HttpURLConnection.HTTP_OK, slotList)
        }

        override fun onError(statusCode: Int, message: String) {
            callback.onFailure(statusCode, null)
        }
    }

    fun createSlots(requestJson: JSONObject, callback: ItemCallback<SlotList>) {
        // For a session user with id "u1" the request goes to users/u1/slots with requestJson as
        // its body.
        val user = userSession.currentUser() ?: return callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null)

        val endpoint = String.format("users/%s/slots", user.id)
        val url = level.jsonUrl(endpoint)

        val request = ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(url)
        
        val postRequest = request.setJsonObjectBody(JsonParser().parse(requestJson.toString()) as JsonObject)

        postRequest.asString().withResponse().setCallback(CreateSlotsCallback(callback, level))
    }

    /**
     * Ignores the response body and hands back the same TimeOff it was created with, so success
     * only confirms that the request went through.
     */
    class GetSlotCallback(private val callback: ResultCallback<TimeOff>, private val slot: TimeOff, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            callback.onSuccess(slot)
        }

        override fun onError(statusCode: Int, message: String) {
            callback.onError(null)
        }
    }

    /**
     * Sends a DELETE to users/{userId}/slots/{slotId} and, on success, returns the passed slot
     * unchanged through GetSlotCallback.
     */
    fun getSlot(slot: TimeOff, callback: ResultCallback<TimeOff>) {
        val user = userSession.currentUser() ?: return callback.onError(null)
        val endpoint = String.format("users/%s/slots/%s", user.id, slot.id)
        val url = level.jsonUrl(endpoint)

        ApiRequestBuilder.create(context.applicationContext, level, user)
                .delete(url)
                .asString().withResponse().setCallback(GetSlotCallback(callback, slot, level))
    }

    class RequestSlotCallback(private val callback: ItemCallback<Appointment>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            val appointment = Appointment(JsonHelper.parseObject(result))
            callback.onSuccess(HttpURLConnection.HTTP_OK, appointment)
        }

        override fun onError(statusCode: Int, message: String) {
            callback.onFailure(statusCode, null)
        }
    }

    class GetSlotsCallback(private val callback: ResultCallback<SlotList>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            val slotList = SlotList(JsonHelper.parseArray(result))
            callback.onSuccess(slotList)
        }

        override fun onError(statusCode: Int, message: String) {
            callback.onError(null)
        }
    }

    class InviteUserCallback(private val callback: ItemCallback<Appointment>, level: OrganisationLevel) : ApiResponseCallback(level) {
        override fun onSuccess(result: String) {
            val appointment = Appointment(JsonHelper.parseObject(result))
            callback.onSuccess(HttpURLConnection.HTTP_OK, appointment)
        }

        override fun onError(statusCode: Int, message: String) {
            callback.onFailure(statusCode, null)
        }
    }

    /**
     * Posts requestor_id and location_id as body parameters to the invite_user path of the given
     * slot under the session user; a null locationId is handed to setBodyParameter as it is.
     */
    fun inviteUser(slot: TimeOff, requestorId: String, locationId: String?, callback: ItemCallback<Appointment>) {
        val user = userSession.currentUser() ?: return callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null)

        val endpoint = String.format("users/%s/slots/%s/slot_requests/invite_user", user.id, slot.id)
        val url = level.jsonUrl(endpoint)

        val request = ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(url)
                .setBodyParameter("requestor_id", requestorId)
                .setBodyParameter("location_id", locationId)

        request.asString().withResponse().setCallback(InviteUserCallback(callback, level))
    }

    /**
     * The path uses the id of the passed user, while the request is built with the session user;
     * for a passed user with id "u7" the body goes to users/u7/slots/request_slot.
     */
    fun requestAppointment(user: User2, requestJson: JSONObject, callback: ItemCallback<Appointment>) {
        val sessionUser = userSession.currentUser() ?: return callback.onFailure(HttpURLConnection.HTTP_INTERNAL_ERROR, null)

        val endpoint = String.format("users/%s/slots/request_slot", user.id)
        val url = level.jsonUrl(endpoint)

        val request = ApiRequestBuilder.create(context.applicationContext, level, sessionUser)
                .download(url)

        val postRequest = request.setJsonObjectBody(JsonParser().parse(requestJson.toString()) as JsonObject)

        postRequest.asString().withResponse().setCallback(RequestSlotCallback(callback, level))
    }

    /**
     * Loads the session user's own slots from users/{id}/slots and delivers them as a SlotList;
     * errors become onError(null).
     */
    fun loadSlots(callback: ResultCallback<SlotList>) {
        val user = userSession.currentUser() ?: return callback.onError(null)

        val url = level.jsonUrl("users/" + user.id + "/slots")

        ApiRequestBuilder.create(context.applicationContext, level, user)
                .download(url)
                .asString().withResponse().setCallback(GetSlotsCallback(callback, level))
    }
}
