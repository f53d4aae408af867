/*
 * Reads lesson display flags from a feature's JSON config, substituting an empty config for null
 * so both getters fall back to true; a config without show_likes, for example, keeps likes shown
 * while show_comments can still be set independently.
 */
package app.lessons;

import io.aida.plato.models.JsonConfig;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class LessonDisplaySettings {
   private JsonConfig settings;

   public LessonDisplaySettings(@Nullable JsonConfig settings) {
      if (settings == null) {
         settings = new JsonConfig(new JSONObject());
      }

      this.settings = settings;
   }

   public final boolean showComments() {
      boolean defaultValue = true;
      JsonConfig settings = this.settings;
      Intrinsics.checkNotNull(settings);
      return settings.getBoolean("show_comments", defaultValue);
   }

   public final boolean showLikes() {
      boolean defaultValue = true;
      JsonConfig settings = this.settings;
      Intrinsics.checkNotNull(settings);
      return settings.getBoolean("show_likes", defaultValue);
   }
}
