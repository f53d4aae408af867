/*
 * Slot options read from JSON: three flags with fixed defaults and a list of integer slot values.
 * Missing flags become false, except always_show_end_time, which defaults to true. An empty or
 * missing "slots" array is replaced by one value of 15 before the values are copied.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import io.sentry.Sentry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SlotSettings extends JsonModel {
    private final boolean allowMultipleDays;
    private final boolean alwaysShowEndTime;
    private final boolean repeatEnabled;
    private final ArrayList<Integer> slots = new ArrayList<>();

    public final boolean isAllowMultipleDays() {
        return this.allowMultipleDays;
    }

    public final boolean isAlwaysShowEndTime() {
        return this.alwaysShowEndTime;
    }

    /** Whether new slots may repeat every day or week (the slot form's repeat fields). */
    public final boolean isRepeatEnabled() {
        return this.repeatEnabled;
    }

    /**
     * Returns the list itself, not a copy, so changes made by a caller show in this object.
     */
    public final ArrayList<Integer> getSlots() {
        return this.slots;
    }

    public SlotSettings(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");

        this.allowMultipleDays = JsonHelper.INSTANCE.getBooleanOr(json, "allow_multiple_days", false);
        this.alwaysShowEndTime = JsonHelper.INSTANCE.getBooleanOr(json, "always_show_end_time", true);
        this.repeatEnabled = JsonHelper.INSTANCE.getBooleanOr(json, "repeat_enabled", false);
        JSONArray slots = JsonHelper.INSTANCE.getArrayOrEmpty(json, "slots");
        // Fall back to a single 15 slot when none are configured
        if (slots.length() == 0) {
            slots.put(15);
        }

        int size = slots.length();
        if (size > 0) {
            int i = 0;

            do {
                int id = i;
                // i moves on before the read, so when getInt throws and continue jumps to the loop
                // condition, the next element is still visited. Example: [30, "x", 60] yields
                // slots [30, 60] and one report to Sentry.
                ++i;
                try {
                    this.slots.add(slots.getInt(id));
                } catch(JSONException e) {
                    Sentry.captureException(e);
                    continue;
                }
            } while (i < size);
        }
    }
}
