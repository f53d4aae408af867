/*
 * Base for models that keep the JSON text they were built from and use it as their identity.
 * equals and hashCode compare only that string, so instances of any JsonModel subclasses with
 * identical text are equal.
 */
package io.aida.plato.models;

import java.io.Serializable;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringUtils;

public class JsonModel implements Serializable {
   private final String json;

   protected final String getJson() {
      return this.json;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof JsonModel)) {
         return false;
      } else {
         JsonModel otherModel = (JsonModel)other;
         return Intrinsics.areEqual(this.json, otherModel.json);
      }
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.json);
   }

   @Override
   public String toString() {
      String json = this.json;
      if (StringUtils.isBlank(json)) {
         // Instances made by the protected no-argument constructor hold "" and so always throw
         // here.
         throw new RuntimeException("Json Representation not found, construct properly da!");
      } else {
         return json;
      }
   }

   protected JsonModel() {
      this.json = "";
   }

   public JsonModel(String json) {
      this.json = json;
      // The field is assigned before the null check, but the exception still aborts construction.
      if (json == null) {
         throw new RuntimeException("Json cannot be null");
      }
   }
}
