/*
 * Wraps one album entry parsed from JSON, keeping the album id and a required item id that also
 * serves as its display text.
 */
package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class AlbumItem extends TimestampedModel {
  private final String albumId;
  
  private final String itemId;
  
  /**
   * The "item_id" key is required, and its absence fails the null check. The album id is stored as
   * the helper returns it.
   */
  public AlbumItem(JSONObject jsonObject) {
    super(jsonObject.toString());
    Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
    String str = jsonObject.toString();
    Intrinsics.checkNotNullExpressionValue(str, "jsonObject.toString()");
    Json jsonHelper = Json.INSTANCE;
    jsonHelper.getString(jsonObject, "user_id");
    str = jsonHelper.getString(jsonObject, "item_id");
    Intrinsics.checkNotNull(str);
    this.itemId = str;
    this.albumId = jsonHelper.getString(jsonObject, "album_id");
    jsonHelper.getString(jsonObject, "feature_selection_id");
  }
  
  public final String getAlbumId() {
    return this.albumId;
  }
  
  @Override
  public String getDisplayText() {
    return this.itemId;
  }
}
