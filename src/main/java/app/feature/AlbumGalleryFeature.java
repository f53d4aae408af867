/*
 * Sends locally changed album items to the server and marks them synced once the server accepts
 * them. pushAllItems walks the cache's dirty items and calls pushItem for each one, with a
 * callback that ignores the outcome. pushItem posts the item's JSON fields plus the device id to a
 * per-item "finish" URL. GalleryFinishCallback calls markSynced on the repository only when a
 * request succeeds. The backing cache is a UserVideoCompletionsCache keyed by attendee identity,
 * feature id and album id. endpointFor always throws, so this feature builds its own URLs.
 */
package app.feature;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.UserVideoCompletionsCache;
import app.sync.FeatureRepository;
import app.util.ApiRequestBuilder;
import app.util.ApiResponseCallback;

import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.async.future.Future;

import io.aida.plato.models.AlbumItem;
import io.aida.plato.models.User2;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.ion.Response;



public final class AlbumGalleryFeature
  extends FeatureRepository<AlbumItem>
{
  public AlbumGalleryFeature(Context context, String featureId, OrganisationLevel level, String albumId)
  {
    // The attendee identity is read once, here, so the cache stays bound to that identity and
    // album for the life of this instance.
    super(context, featureId, level, new UserVideoCompletionsCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId, albumId));
  }
  
  @Override
  public void pushAllItems()
  {
    // Each push only starts a request and sets its callback, so this loop returns before any
    // request completes. Failures go to NoOpItemCallback and are dropped.
    Iterator<AlbumItem> iterator = getRepository().getDirty().iterator();
    for (;;)
    {
      if (!iterator.hasNext()) {
        break;
      }
      AlbumItem albumItem = iterator.next();
      Intrinsics.checkNotNullExpressionValue(albumItem, "t");
      this.pushItem(albumItem, new NoOpItemCallback());
    }
  }
  
  @Override
  public void pushItem(AlbumItem item, ItemCallback<String> callback)
  {
    Intrinsics.checkNotNullParameter(item, "t");
    Intrinsics.checkNotNullParameter(callback, "callback");
    User2 user = this.getRemote().currentUser();
    ApiRequestBuilder builder = ApiRequestBuilder.create(this.getContext().getApplicationContext(), this.getLevel(), user);
    // The URL is built from album id and display text, with a null endpoint. For example, album
    // "a1" and text "x" give "albums/a1/gallery_items/x/finish".
    String url = this.getLevel().featureJsonUrl(null, String.format("albums/%s/gallery_items/%s/finish", Arrays.copyOf(new Object[] { item.getAlbumId(), item.getDisplayText() }, 2)));
    Builders.Any.B request = builder.download(url);
    try
    {
      // The item's string form is parsed as JSON, and each top-level key becomes a body parameter.
      // If parsing fails, the trace is printed and the request still goes out with only device_id.
      JSONObject object = new JSONObject(item.toString());
      Iterator<String> keys = object.keys();
      while (keys.hasNext())
      {
        String key = keys.next();
        request.setBodyParameter(key, object.getString(key));
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    Future<Response<String>> call = request.setBodyParameter("device_id", PreferenceStore.instance.getDeviceId(this.getContext())).asString().withResponse();
    call.setCallback(new GalleryFinishCallback(callback, this, item, this.getLevel()));
  }
  
  @Override
  public String endpointFor(String itemId)
  {
    throw new RuntimeException("should not be used!");
  }
  
  public static final class NoOpItemCallback
    extends ItemCallback<String>
  {
    NoOpItemCallback() {}
    
    @Override
    public void onFailure(int code, List<String> errors) {}
    
    @Override
    public void onSuccess(int code, String data)
    {
      Intrinsics.checkNotNullParameter(data, "data");
    }
  }
  
  public static final class GalleryFinishCallback
    extends ApiResponseCallback
  {
    final ItemCallback<String> callback;
    
    final AlbumGalleryFeature feature;
    
    final AlbumItem item;
    
    GalleryFinishCallback(ItemCallback<String> callback, AlbumGalleryFeature feature, AlbumItem item, OrganisationLevel level)
    {
      super(level);
      this.callback = callback;
      this.feature = feature;
      this.item = item;
    }
    
    @Override
    protected void onError(int code, String message)
    {
      Intrinsics.checkNotNullParameter(message, "message");
      callback.onFailure(code, null);
    }
    
    @Override
    protected void onSuccess(String result)
    {
      Intrinsics.checkNotNullParameter(result, "result");
      // The item is marked synced before the caller hears of success. The caller is always given
      // 200, whatever the actual status was.
      feature.getRepository().markSynced(item);
      callback.onSuccess(200, result);
    }
  }
}
