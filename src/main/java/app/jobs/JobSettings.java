/*
 * Wraps a feature's JSON config for the jobs screen and answers typed questions about it, each
 * falling back to a fixed default when its key is absent. The constructor swaps a null config for
 * an empty one, so the getters never see a null config and can be called in any order.
 */
package app.jobs;

import io.aida.plato.models.JsonConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class JobSettings {
   @Nullable
   private JsonConfig settings;

   static {
      new JobSettings.Companion((DefaultConstructorMarker)null);
   }

   public JobSettings(@Nullable JsonConfig settings) {
      if (settings == null) {
         settings = new JsonConfig(new JSONObject());
      }

      this.settings = settings;
   }

   public final boolean canCustomerCreateJob() {
      boolean defaultValue = true;
      JsonConfig settings = this.settings;
      Intrinsics.checkNotNull(settings);
      return settings.getBoolean("can_customer_create_job", defaultValue);
   }

   public final boolean showTime() {
      boolean defaultValue = true;
      JsonConfig settings = this.settings;
      Intrinsics.checkNotNull(settings);
      return settings.getBoolean("show_time", defaultValue);
   }

   /**
    * Unlike the other flags this defaults to false, so offline loading happens only when the
    * config turns it on.
    */
   public final boolean offlineTransitionsEnabled() {
      JsonConfig settings = this.settings;
      Intrinsics.checkNotNull(settings);
      return settings.getBoolean("offline_transitions", false);
   }

   @NotNull
   public final String getLayoutName() {
      JsonConfig settings = this.settings;
      Intrinsics.checkNotNull(settings);
      // Any value other than focus_target_achievements maps to layout_jobs_list, including the
      // jobs_list default and unknown values.
      String layout = settings.getString("layout", "jobs_list");
      String layoutName;
      if (Intrinsics.areEqual(layout, "focus_target_achievements")) {
         layoutName = "layout_target_ach_focus";
      } else {
         layoutName = "layout_jobs_list";
      }

      return layoutName;
   }

   @Nullable
   public final String getSupportPhone() {
      JsonConfig settings = this.settings;
      Intrinsics.checkNotNull(settings);
      // An unset key yields an empty string rather than null.
      return settings.getString("support_phone", "");
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }
}
