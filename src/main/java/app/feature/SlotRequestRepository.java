/*
 * Sends slot-request calls to the server and routes each reply through a matching
 * ApiResponseCallback subclass, which parses it and notifies the caller. Every public method first
 * asks the UserService for the current user; without one it fails at once through the caller's
 * callback and sends nothing. Otherwise it formats a URL path from the appointment's or caller's
 * ids and resolves it against the organisation level. It then builds a request with
 * ApiRequestBuilder for the application context, level and user, and attaches the callback to the
 * resulting Future. Nothing is kept between calls beyond the context, level and UserService set in
 * the constructor.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

import com.koushikdutta.ion.builder.Builders;

import app.util.ApiRequestBuilder;

import io.aida.plato.models.Appointment;

import io.aida.plato.models.AppointmentList;

import io.aida.plato.models.User2;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class SlotRequestRepository {
    private final Context context;
    private final OrganisationLevel level;
    /**
     * Source of the signed-in user that each call checks first; it is created once per repository
     * from the same context and level.
     */
    private final UserService client;

    public SlotRequestRepository(Context context, OrganisationLevel level) {
        this.context = context;
        this.level = level;
        this.client = new UserService(context, level);
    }

    public final void acceptSlotRequest(Appointment slotRequest, ItemCallback<Appointment> callback) {
        User2 user = this.client.currentUser();
        if (user == null) {
            // ItemCallback callers get status 500 with no payload when there is no current user,
            // the same shape the callback uses for server errors.
            callback.onFailure(500, null);
            return;
        }
        OrganisationLevel organisationLevel = this.level;
        Object[] args = new Object[]{slotRequest.getUserId(), slotRequest.getSlotId(), slotRequest.getId()};
        // User "u1", slot "s2" and request "r3" give "users/u1/slots/s2/slot_requests/r3/accept".
        String jsonUrlPath = String.format("users/%s/slots/%s/slot_requests/%s/accept", Arrays.copyOf(args, args.length));
        String url = organisationLevel.jsonUrl(jsonUrlPath);
        Future<Response<String>> call = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).post(url).asString().withResponse();
        // Nothing is returned, so callers learn the outcome only through the callback once the
        // reply is parsed into an Appointment.
        call.setCallback(new AcceptSlotRequestCallback(callback, this.level));
    }

    public final void cancelSlotRequest(Appointment slotRequest, ResultCallback<Appointment> callback) {
        User2 user = this.client.currentUser();
        if (user == null) {
            // ResultCallback callers receive onError(null) for a missing user, which they cannot
            // tell apart from a failed request.
            callback.onError(null);
            return;
        }
        OrganisationLevel organisationLevel = this.level;
        Object[] args = new Object[]{slotRequest.getUserId(), slotRequest.getSlotId(), slotRequest.getId()};
        // Same path as accept, with "cancel" as the last segment.
        String jsonUrlPath = String.format("users/%s/slots/%s/slot_requests/%s/cancel", Arrays.copyOf(args, args.length));
        String url = organisationLevel.jsonUrl(jsonUrlPath);
        Future<Response<String>> call = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).post(url).asString().withResponse();
        call.setCallback(new CancelSlotRequestCallback(callback, this.level));
    }

    public final void createSlotRequest(Appointment slotRequest, ItemCallback<Appointment> callback) {
        User2 user = this.client.currentUser();
        if (user == null) {
            callback.onFailure(500, null);
            return;
        }
        OrganisationLevel organisationLevel = this.level;
        Object[] args = new Object[]{slotRequest.getUserId(), slotRequest.getSlotId()};
        // There is no request id here: user "u1" and slot "s2" give
        // "users/u1/slots/s2/slot_requests".
        String jsonUrlPath = String.format("users/%s/slots/%s/slot_requests", Arrays.copyOf(args, args.length));
        String url = organisationLevel.jsonUrl(jsonUrlPath);
        Builders.Any.B post = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).post(url);
        try {
            // Every field of the request is sent as a body parameter.
            JSONObject params = new JSONObject(slotRequest.toString());
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                post.setBodyParameter(key, params.getString(key));
            }
        } catch (JSONException e) {
            // A JSONException stops the copy and keeps any parameters already set, and the request
            // is still sent below.
            e.printStackTrace();
        }
        Future<Response<String>> call = post.asString().withResponse();
        call.setCallback(new CreateSlotRequestCallback(callback, this.level));
    }

    public final void getSlotRequest(String id, ResultCallback<Appointment> callback) {
        User2 user = this.client.currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        // The id goes only into the path: id "r3" gives "/slot_requests/r3", resolved through
        // featureJsonUrl, unlike the user-scoped paths that use jsonUrl.
        String url = this.level.featureJsonUrl("", "/slot_requests/" + id);
        Future<Response<String>> call = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).download(url).asString().withResponse();
        call.setCallback(new GetSlotRequestCallback(callback, this.level));
    }

    public final void listSlotRequestsBetween(long from, long to, ResultCallback<AppointmentList> callback) {
        User2 user = this.client.currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        String url = this.level.featureJsonUrl("", "/slot_requests");
        Builders.Any.B downloadRequest = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).download(url);
        // Both bounds are sent as decimal text: from 1000 and to 2000 add start_time=1000 and
        // end_time=2000. The code does not compare from with to.
        Builders.Any.B query = (Builders.Any.B) downloadRequest.addQuery("start_time", String.valueOf(from)).addQuery("end_time", String.valueOf(to));
        Future<Response<String>> call = query.asString().withResponse();
        call.setCallback(new ListSlotRequestsCallback(callback, this.level));
    }

    public final void fetchAuthToken(Appointment slotRequest, ResultCallback<String> callback) {
        User2 user = this.client.currentUser();
        if (user == null) {
            callback.onError(null);
            return;
        }
        OrganisationLevel organisationLevel = this.level;
        Object[] args = new Object[]{slotRequest.getUserId(), slotRequest.getSlotId()};
        // User "u1" and slot "s2" give "users/u1/slots/s2/auth_token_for_vc"; AuthTokenCallback
        // reduces the reply to its "token" field.
        String jsonUrlPath = String.format("users/%s/slots/%s/auth_token_for_vc", Arrays.copyOf(args, args.length));
        String url = organisationLevel.jsonUrl(jsonUrlPath);
        Future<Response<String>> call = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user).download(url).asString().withResponse();
        call.setCallback(new AuthTokenCallback(callback, this.level));
    }

    /**
     * The listed user comes from the caller and may differ from the signed-in user, whose User2 is
     * only passed to ApiRequestBuilder.
     */
    public final void listUserSlotRequests(String userId, ResultCallback<AppointmentList> callback) {
        User2 authUser = this.client.currentUser();
        if (authUser == null) {
            callback.onError(null);
            return;
        }
        OrganisationLevel organisationLevel = this.level;
        Object[] args = new Object[]{userId};
        // User "u1" gives "users/u1/slot_requests".
        String jsonUrlPath = String.format("users/%s/slot_requests", Arrays.copyOf(args, args.length));
        String url = organisationLevel.jsonUrl(jsonUrlPath);
        Future<Response<String>> call = ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, authUser).download(url).asString().withResponse();
        call.setCallback(new ListUserSlotRequestsCallback(callback, this.level));
    }
}
