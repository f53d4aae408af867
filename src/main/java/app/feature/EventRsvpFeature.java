/*
 * Syncs event sessions through SyncRepository, backed by EventCalendarsCache, under resource path
 * "events" with an empty version. It can also fetch the users who replied to one event. fetchRsvps
 * requests that event's rsvps URL under the feature endpoint. EventRsvpCallback turns the returned
 * JSON array into a UserList, reading each element's nested "user" object.
 */
package app.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.repository.EventCalendarsCache;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import io.aida.plato.models.SessionList;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

public final class EventRsvpFeature
  extends SyncRepository<SessionList>
{
  public EventRsvpFeature(Context context, String featureId, OrganisationLevel level)
  {
    super(context, featureId, level, new EventCalendarsCache(context, featureId, level));
  }
  
  public final void fetchRsvps(String eventIdentity, ResultCallback<UserList> callback)
  {
    Intrinsics.checkNotNullParameter(eventIdentity, "eventIdentity");
    Intrinsics.checkNotNullParameter(callback, "callback");
    User2 user = this.getUserService().currentUser();
    // For example, event identity "e7" gives "events/e7/rsvps", resolved against this feature's
    // endpoint.
    String url = getLevel().featureJsonUrl(getEndpoint(), String.format("events/%s/rsvps", Arrays.copyOf(new Object[]{eventIdentity}, 1)));
    Future<Response<String>> request = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user)
        .download(url).asString().withResponse();
    
    request.setCallback(new EventRsvpCallback(callback, getLevel()));
  }

  @Override protected String getVersion() {
    return "";
  }

  @Override protected String getResourcePath() {
    return "events";
  }
  
  public static final class EventRsvpCallback
    extends ApiResponseCallback
  {
    final ResultCallback<UserList> callback;
    
    EventRsvpCallback(ResultCallback<UserList> callback, OrganisationLevel level)
    {
      super(level);
      this.callback = callback;
    }
  
    @Override protected void onError(int code, String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      // The status code and message are dropped, and the caller receives onError(null).
      callback.onError(null);
    }
  
    @Override protected void onSuccess(String result) {
      Intrinsics.checkNotNullParameter(result, "result");
      JSONArray arr = JsonHelper.INSTANCE.parseArray(result);
      UserList userList = new UserList();
      int size = arr.length();
      // The loop below runs its body before its exit test, so this check is what lets an empty
      // array deliver an empty UserList.
      if (size > 0)
      {
        int i = 0;
        for (; ; i++)
        {
          JSONObject obj = JsonHelper.INSTANCE
              .getObjectAt(arr, i);
          // An empty JSONObject is passed as the fallback for "user". A User2 is then added for
          // every array element, so the list is as long as the array.
          obj = JsonHelper.INSTANCE.getObjectOr(obj, "user", new JSONObject());
          User2 user = new User2(obj);
          userList.add(user);
          if (i + 1 >= size) {
            break;
          }
        }
      }
      callback.onSuccess(userList);
    }
  }
}
