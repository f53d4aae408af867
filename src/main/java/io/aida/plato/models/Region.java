/*
 * A named region from JSON, holding an id and the list of its locations, all built once in the
 * constructor.
 */
package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Region extends JsonModel {
  private final String id;
  
  private final LocationList5 locations;
  
  private final String name;
  
  /**
   * Id and name are stored as the helper returns them, without null checks. A missing "locations"
   * array yields an empty LocationList5.
   */
  public Region(JSONObject jsonObject) {
    super(jsonObject.toString());
    Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
    Json jsonHelper = Json.INSTANCE;
    this.id = jsonHelper.getString(jsonObject, "id");
    this.name = jsonHelper.getString(jsonObject, "name");
    JSONArray locationsJson = jsonHelper.getArrayOrEmpty(jsonObject, "locations");
    LocationList5 locationList = new LocationList5(locationsJson);
    this.locations = locationList;
  }
  
  public final LocationList5 getLocations() {
    return this.locations;
  }
  
  public final String getName() {
    return this.name;
  }
  
  public final String getId() {
    return this.id;
  }
}
