/*
 * Client for worker job targets under one feature. It can create targets for a job field, list a
 * worker's subordinates and fetch a worker's targets for a period. Each method first asks
 * UserService for the current user; if there is none, it calls onError(null) and sends nothing.
 * Otherwise it sends an authenticated request and hands the response to a nested callback, which
 * maps the result into the caller's type. Errors reach the caller as null, except that
 * TargetsCallback turns a 404 into a null success.
 */
package app.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import com.koushikdutta.ion.builder.Builders;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.aida.plato.models.Period;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;

import java.util.HashMap;
import java.util.Iterator;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

public final class JobTargetsManager
{
  private final Context context;
  private final String featureId;
  private final OrganisationLevel level;
  /**
   * Created once in the constructor. Each method reads currentUser twice: once for the check and
   * once to build the request.
   */
  private UserService userProvider;
  
  public JobTargetsManager(Context context, String featureId, OrganisationLevel level)
  {
    this.context = context;
    this.featureId = featureId;
    this.level = level;
    this.userProvider = new UserService(context, level);
  }
  
  public final void createFieldTargets(String additionalJobFieldId, HashMap<String, String> targetsMap, String period, ResultCallback<Void> callback)
  {
    if (this.userProvider.currentUser() == null)
    {
      callback.onError(null);
    }
    else
    {
      String url = this.level.featureJsonUrl(this.featureId, "worker_job_targets/create_for_field");
      // The body is {"period", "job_target_field_id", "targets": [{"user_id", "value"}]}. For
      // example, the map {"u1":"10"} gives targets [{"user_id":"u1","value":"10"}]. An empty map
      // sends an empty targets array.
      JsonObject data = new JsonObject();
      data.addProperty("period", period);
      data.addProperty("job_target_field_id", additionalJobFieldId);
      JsonArray jsonItems = new JsonArray();
      // The targets follow HashMap iteration order, which is not fixed.
      Iterator<String> keys = targetsMap.keySet().iterator();
      while (keys.hasNext())
      {
        String key = keys.next();
        JsonObject json_item = new JsonObject();
        json_item.addProperty("user_id", key);
        json_item.addProperty("value", targetsMap.get(key));
        jsonItems.add(json_item);
      }
      data.add("targets", jsonItems);
      // The request is sent as a POST with a JSON body. The cast to Builders.Any.F gives access to
      // setJsonObjectBody.
      Future<Response<String>> call = ((Builders.Any.F)ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, this.userProvider.currentUser()).post(url).setJsonObjectBody(data)).asString().withResponse();
      call.setCallback(new CreateTargetsCallback(callback, this.level));
    }
  }

  public final void fetchSubordinates(String period, User2 worker, ResultCallback<UserList> callback) {
    if (this.userProvider.currentUser() == null)
    {
      callback.onError(null);
    }
    else
    {
      // For example, worker id "w2" gives "worker_job_targets/w2/subordinates", with the period
      // sent as a query parameter.
      String url = this.level.featureJsonUrl(this.featureId, "worker_job_targets/" + worker.getId() + "/subordinates");
      Future<Response<String>> call = ((Builders.Any.B)ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, this.userProvider.currentUser()).download(url).addQuery("period", period)).asString().withResponse();
      call.setCallback(new SubordinatesCallback(callback, this.level));
    }
  }

  public final void fetchTargets(String period, User2 worker, ResultCallback<Period> callback) {
    if (this.userProvider.currentUser() == null)
    {
      callback.onError(null);
    }
    else
    {
      // For example, worker id "w2" gives "worker_job_targets/w2", again with the period as a
      // query parameter.
      String url = this.level.featureJsonUrl(this.featureId, Intrinsics.stringPlus("worker_job_targets/", worker.getId()));
      Future<Response<String>> call = ((Builders.Any.B)ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, this.userProvider.currentUser()).download(url).addQuery("period", period)).asString().withResponse();
      call.setCallback(new TargetsCallback(callback, this.level));
    }
  }
  
  public static final class CreateTargetsCallback
    extends ApiResponseCallback
  {
    final ResultCallback<Void> callback;
    
    CreateTargetsCallback(ResultCallback<Void> callback, OrganisationLevel level)
    {
      super(level);
      this.callback = callback;
    }
    
    @Override
    protected void onError(int code, String message)
    {
      Intrinsics.checkNotNullParameter(message, "message");
      callback.onError(null);
    }

    @Override
    protected void onSuccess(String result)
    {
      Intrinsics.checkNotNullParameter(result, "result");
      // The response body is ignored, and the caller gets null as its Void result.
      callback.onSuccess(null);
    }
  }
  
  public static final class SubordinatesCallback
    extends ApiResponseCallback
  {
    final ResultCallback<UserList> callback;
    
    SubordinatesCallback(ResultCallback<UserList> callback, OrganisationLevel level)
    {
      super(level);
      this.callback = callback;
    }
    
    @Override
    protected void onError(int code, String message)
    {
      Intrinsics.checkNotNullParameter(message, "message");
      callback.onError(null);
    }

    @Override
    protected void onSuccess(String result)
    {
      Intrinsics.checkNotNullParameter(result, "result");

      // The response array is parsed straight into a UserList, with no nested "user" object per
      // element.
      callback.onSuccess(new UserList(JsonHelper.INSTANCE.parseArray(result)));
    }
  }
  
  public static final class TargetsCallback
    extends ApiResponseCallback
  {
    final ResultCallback<Period> callback;
    
    TargetsCallback(ResultCallback<Period> callback, OrganisationLevel level)
    {
      super(level);
      this.callback = callback;
    }

    @Override
    protected void onError(int code, String message)
    {
      Intrinsics.checkNotNullParameter(message, "message");
      // A 404 is delivered as a successful, empty result.
      if (code == 404) {
        callback.onSuccess( (Period)null);
      }
      else {
        // Every status other than 404 loses its code and message here.
        callback.onError(null);
      }
    }

    @Override
    protected void onSuccess(String result)
    {
      Intrinsics.checkNotNullParameter(result, "result");
      // The response is parsed as one JSON object and wrapped in a Period.
      callback.onSuccess(new Period(JsonHelper.INSTANCE.parseObject(result)));
    }
  }
}
