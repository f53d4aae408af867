/*
 * A venue parsed from JSON with a required id, optional title, address and coordinates, and a
 * check-in flag, plus checks for whether an address or a full coordinate pair is present.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import app.json.Json;
import app.util.StringUtils;

public final class Venue extends JsonModel {

    private final String title;

    private final String address;

    private final Double lat;
    private final Double lng;

    @NotNull
    private final String id;

    private final boolean canCheckin;

    public Venue(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        this.title = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "title");
        this.address = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "address");
        // lat and lng stay null when absent, which is why they are boxed Doubles.
        this.lat = JsonHelper.INSTANCE.getDoubleOrNull(jsonObject, "lat");
        this.lng = JsonHelper.INSTANCE.getDoubleOrNull(jsonObject, "lng");
        String id = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        // A venue without an id cannot be built.
        Intrinsics.checkNotNull(id);
        this.id = id;
        new LocationList2(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "beacons"));
        // Check-in is off unless can_checkin is true in the JSON.
        this.canCheckin = JsonHelper.INSTANCE.getBooleanOr(jsonObject, "can_checkin", false);
        new TagList(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "notifications"));
    }

    public final boolean isCheckinAllowed() {
        return this.canCheckin;
    }

    public final String getAddress() {
        return this.address;
    }

    @Nullable
    public final Double getLat() {
        return this.lat;
    }

    @Nullable
    public final Double getLng() {
        return this.lng;
    }

    public final boolean hasAddress() {
        // Decided by StringUtils.isNotEmpty on the raw address.
        return StringUtils.isNotEmpty(this.address);
    }

    public final boolean hasCoordinates() {
        // Both values are needed: a venue with lat 12.5 but no lng reports no coordinates.
        return this.lat != null && this.lng != null;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }
}
