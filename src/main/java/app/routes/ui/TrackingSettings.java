/*
 * Reads tracking options from a JsonConfig, with each getter naming a key and passing a fallback
 * value.
 */
package app.routes.ui;

import io.aida.plato.models.JsonConfig;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class TrackingSettings {
    private JsonConfig settings;

    /**
     * A null argument is replaced by a JsonConfig over an empty JSONObject, so settings holds a
     * non-null value in both branches.
     */
    public TrackingSettings(JsonConfig settings) {
       if (settings == null) {
           this.settings = new JsonConfig(new JSONObject());
       } else {
           this.settings = settings;
       }
    }

    public final boolean canCheckInLocations() {
        Intrinsics.checkNotNull(settings);
        return settings.getBoolean("can_checkin_locations", false);
    }

    public final boolean trackingEnabled() {
        Intrinsics.checkNotNull(settings);
        // Tracking passes true as its fallback, unlike check-ins, which pass false.
        return settings.getBoolean("enable_tracking", true);
    }

    public final String punchInAfterTime() {
        Intrinsics.checkNotNull(settings);
        // All four punch-in and punch-out time getters pass an empty string as their fallback.
        return settings.getString("punch_in_after_time", "");
    }

    public final String punchInBeforeTime() {
        Intrinsics.checkNotNull(settings);
        return settings.getString("punch_in_before_time", "");
    }

    public final String punchOutAfterTime() {
        Intrinsics.checkNotNull(settings);
        return settings.getString("punch_out_after_time", "");
    }

    public final String punchOutBeforeTime() {
        Intrinsics.checkNotNull(settings);
        return settings.getString("punch_out_before_time", "");
    }

    public final int trackingFrequency() {
        Intrinsics.checkNotNull(settings);
        // The frequency getter passes 15 as its fallback.
        return settings.getInt("tracking_frequency", 15);
    }
}
