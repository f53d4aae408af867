/*
 * Parses an event's contact strings, map position, info tabs, cover tags and optional countdown
 * from JSON into immutable fields. The info_tabs and cover arrays fall back to empty arrays and
 * feed TabList (with the "info" label) and TagList2, so those two fields are never null. The
 * contact strings, coordinates and countdown stay null when their keys are absent.
 */
package io.aida.plato.models;

import json.JsonHelper;
import java.util.Date;
import org.json.JSONObject;

public final class EventDetails extends JsonModel {
    private final String phone;
    private final String email;
    private final TabList infoTabs;
    private final String website;
    /**
     * Boxed so that a missing coordinate is null rather than 0.0, which is itself a valid
     * coordinate.
     */
    private final Double lat;
    private final Double lng;
    private final TagList2 cover;
    private final Date countdown;
    private final String countdownColor;

    public final Date getCountdown() {
        return this.countdown;
    }

    public final String getCountdownColor() {
        return this.countdownColor;
    }

    public final TagList2 getCover() {
        return this.cover;
    }

    public final String getEmail() {
        return this.email;
    }

    public final Double getLat() {
        return this.lat;
    }

    public final Double getLng() {
        return this.lng;
    }

    public final String getPhone() {
        return this.phone;
    }

    public final TabList getInfoTabs() {
        return this.infoTabs;
    }

    public final String getWebsite() {
        return this.website;
    }

    /**
     * True only when the countdown key held a string at construction.
     */
    public final boolean hasCountdown() {
        return this.countdown != null;
    }

    public EventDetails(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.phone = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "phone");
        this.email = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "email");
        this.website = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "website");
        // Looked up but not stored.
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "identity");
        this.infoTabs = new TabList(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "info_tabs"), "info");
        this.lat = JsonHelper.INSTANCE.getDoubleOrNull(jsonObject, "lat");
        this.lng = JsonHelper.INSTANCE.getDoubleOrNull(jsonObject, "lng");
        this.cover = new TagList2(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "cover"));
        // Presence of the string decides the branch. Without the key the countdown is null. With
        // it, the date is parsed and the current time is passed as the fallback.
        this.countdown = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "countdown") != null
                ? JsonHelper.INSTANCE.getDateTimeOr(jsonObject, "countdown", new Date())
                : null;
        // An empty string rather than null when absent, so callers that test for a color must
        // check for emptiness.
        this.countdownColor = JsonHelper.INSTANCE.getStringOr(jsonObject, "countdown_color", "");
    }
}
