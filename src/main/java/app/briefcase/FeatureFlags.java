/*
 * Wraps an optional JsonConfig and reads three display flags from it by key. Each getter passes
 * its own fallback argument to getBoolean: true for the activity log and calendar, false for
 * points.
 */
package app.briefcase;

import io.aida.plato.models.JsonConfig;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureFlags {
    private JsonConfig settings;

    public Boolean isActivityLogShown() {
        JsonConfig settings = this.settings;
        Intrinsics.checkNotNull(settings);
        return settings.getBoolean("show_activity_log", true);

    }

    /**
     * A null config is replaced by one built from an empty JSON object, so the field is never null
     * and the getters' checkNotNull calls cannot fail.
     */
    public FeatureFlags(JsonConfig settings) {

        if (settings == null) {
            this.settings  = new JsonConfig(new JSONObject());
        } else {
            this.settings = settings;
        }

    }

    public Boolean isCalendarShown() {
        JsonConfig settings = this.settings;
        Intrinsics.checkNotNull(settings);
        return settings.getBoolean("show_calendar", true);
    }

    public Boolean isPointsShown() {
        JsonConfig settings = this.settings;
        Intrinsics.checkNotNull(settings);
        return settings.getBoolean("show_points", false);
    }

}
