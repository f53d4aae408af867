/*
 * Wraps a titled image banner built from JSON; title is required and the constructor fails when it
 * is absent, while image_url may be left null.
 */
package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Banner extends JsonModel implements Titled {
   private final String title;
   private final String imageUrl;

   @Override
   public String getTitle() {
      return this.title;
   }

   public String getImageUrl() {
      return this.imageUrl;
   }

   public Banner(JSONObject json) {
      super(json.toString());
      Object value = Json.INSTANCE.getString(json, "title");
      Intrinsics.checkNotNull(value);
      this.title = (String)value;
      this.imageUrl = Json.INSTANCE.getString(json, "image_url");
   }
}
