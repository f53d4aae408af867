/*
 * Reads a single total count from JSON, which defaults to 0 when the key is absent. The JSON text
 * is also passed to BaseModel.
 */
package io.aida.plato.models;

import json.JsonHelper;
import org.json.JSONObject;

public final class TotalResult extends BaseModel {
   private final int total;

   public final int getTotal() {
      return this.total;
   }

   public TotalResult(JSONObject json) {

      super(json.toString());
      this.total = JsonHelper.INSTANCE.getIntOr(json, "total", 0);
   }
}
