/*
 * Asks the server to join a session's room and returns the routes it sends back. joinRoom builds a
 * rooms URL under the feature id and adds the session id as a query. The request is signed with
 * the current user from its UserService, and JoinRoomCallback parses the reply into a RouteList.
 */
package app.feature;

import android.content.Context;

import app.async.Call;
import app.config.OrganisationLevel;
import com.koushikdutta.ion.Response;
import app.util.ApiRequestBuilder;
import io.aida.plato.models.RouteList;

public final class RoomSessionJoiner {
  public RoomSessionJoiner(final Context context, String featureId, OrganisationLevel level) {
    this.context = context;
    this.featureId = featureId;
    this.level = level;
    sessionProvider = new UserService(context, level);
  }

  private final String featureId;
  private final Context context;
  private final OrganisationLevel level;
  private final UserService sessionProvider;

  public final void joinRoom(String sessionId, final Callback<RouteList> callback) {
    String url = level.featureJsonUrl(featureId, "rooms");

    // The bound method reference builds and sends the request on this line. Whatever currentUser
    // returns is passed to the builder without a null check.
    Call<Response<String>> call = ApiRequestBuilder.create(context.getApplicationContext(),
        level, sessionProvider.currentUser())
        .download(url)
        .addQuery("session_id", sessionId)
        .asString().withResponse()::setCallback;

    call.enqueue(new JoinRoomCallback(callback, level));
  }
}
