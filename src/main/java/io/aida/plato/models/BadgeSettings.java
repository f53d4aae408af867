/*
 * Reads badge and guest-count settings from a JSON object into immutable fields and passes the raw
 * text to JsonModel. Each missing key gets a default: paper 2.4 by 2.4, one adult, no kids and
 * plus-ones off. The template JSON stays null when absent. The derived getters, guest total and
 * guest-count flag, are computed from these stored values on each call.
 */
package io.aida.plato.models;

import json.JsonHelper;
import org.json.JSONObject;

public final class BadgeSettings extends JsonModel {
    private final double paperWidth;
    private final int maxAdults;
    private final boolean allowPlusOnes;
    private final String badgeTemplateJson;
    private final double paperHeight;
    private final int maxKids;

    public final String getBadgeTemplateJson() {
        return this.badgeTemplateJson;
    }

    public final int getMaxAdults() {
        return this.maxAdults;
    }

    public final int getMaxKids() {
        return this.maxKids;
    }

    public final double getPaperHeight() {
        return this.paperHeight;
    }

    public final double getPaperWidth() {
        return this.paperWidth;
    }

    public BadgeSettings(JSONObject json) {
        super(json.toString());
        this.allowPlusOnes = JsonHelper.INSTANCE.getBooleanOr(json, "allow_plus_ones", false);
        this.maxAdults = JsonHelper.INSTANCE.getIntOr(json, "max_adults", 1);
        this.maxKids = JsonHelper.INSTANCE.getIntOr(json, "max_kids", 0);
        this.paperWidth = JsonHelper.INSTANCE.getDoubleOr(json, "paper_width", 2.4);
        this.paperHeight = JsonHelper.INSTANCE.getDoubleOr(json, "paper_height", 2.4);
        // Null when the key is absent, so callers must check before parsing or rendering the
        // template.
        this.badgeTemplateJson = JsonHelper.INSTANCE.getStringOrNull(json, "badge_template_json");
    }

    public final boolean isAllowPlusOnes() {
        return this.allowPlusOnes;
    }

    /** Guests are counted at check-in when plus-ones are allowed (the ticketing check-in's name). */
    public final boolean isGuestCountEnabled() {
        return isAllowPlusOnes();
    }

    /**
     * Computed on each call. With the defaults this is 1 + 0 = 1, and max_adults 2 with max_kids 3
     * gives 5.
     */
    public final int getMaxGuests() {
        return this.maxAdults + this.maxKids;
    }
}
