/*
 * Parses one punch record from a JSON object, passing the raw text to the superclass and reading
 * item_id, route_id, the punch times and two arrays in the constructor. The "location" array
 * becomes Location2 objects and "route_locations" becomes CheckIn objects, both in array order.
 * The builder getters turn those objects back into JSON by parsing each one's toString output, and
 * the list getters return the stored lists themselves.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonArrayBuilder;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PunchRecord extends IdentifiedModel {
    private final String itemId;
    private final String routeId;
    private final List<Location2> locations;
    private final List<CheckIn> routeLocations;
    private final String punchInTime;
    private final String punchOutTime;

    public final String getPunchInTime() {
        return this.punchInTime;
    }

    public final String getPunchOutTime() {
        return this.punchOutTime;
    }

    public final String getRouteId() {
        return this.routeId;
    }

    public final JsonArrayBuilder getLocationsJson() {
        JsonArrayBuilder builder = new JsonArrayBuilder();
        for (Location2 location : this.locations) {
            try {
                // Each Location2's toString must yield JSON object text; a parse failure is
                // rethrown unchecked, so no array is returned at all.
                builder.addObject(new JSONObject(location.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return builder;
    }

    public final JsonArrayBuilder getRouteLocationsJson() {
        JsonArrayBuilder builder = new JsonArrayBuilder();
        for (CheckIn checkIn : this.routeLocations) {
            try {
                builder.addObject(new JSONObject(checkIn.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        return builder;
    }

    @Override
    public String getDisplayText() {
        return this.itemId;
    }

    public PunchRecord(JSONObject json) {
        // Java runs the super call first, so a null json throws here, before the check on the next
        // line.
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        String itemId = JsonHelper.INSTANCE.getStringOrNull(json, "item_id");
        // item_id is required: a missing value makes this check throw NullPointerException, while
        // route_id and the two times may stay null.
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
        this.routeId = JsonHelper.INSTANCE.getStringOrNull(json, "route_id");
        JSONArray locations = JsonHelper.INSTANCE.getArrayOrEmpty(json, "location");
        JSONArray routeLocations = JsonHelper.INSTANCE.getArrayOrEmpty(json, "route_locations");
        this.punchInTime = JsonHelper.INSTANCE.getStringOrNull(json, "punch_in_time");
        this.punchOutTime = JsonHelper.INSTANCE.getStringOrNull(json, "punch_out_time");
        this.locations = new ArrayList<>();
        int i = 0;
        int length = locations.length();
        if (length > 0) {
            do {
                // i is raised before use, so i-1 walks from 0 to length-1; for length 3 the
                // indices are 0, 1 and 2, and a length of 0 skips the loop.
                i++;
                List<Location2> list = this.locations;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(locations, i-1);
                // An element that getObjectAt gives back as null aborts construction with a
                // NullPointerException.
                Intrinsics.checkNotNull(objectAt);
                list.add(new Location2(objectAt));
            } while (i < length);
        }
        this.routeLocations = new ArrayList<>();
        i = 0;
        int length2 = routeLocations.length();
        if (length2 > 0) {
            do {
                i++;
                List<CheckIn> checkIns = this.routeLocations;
                JSONObject objectAt2 = JsonHelper.INSTANCE.getObjectAt(routeLocations, i-1);
                Intrinsics.checkNotNull(objectAt2);
                checkIns.add(new CheckIn(objectAt2));
            } while (i < length2);
        }
    }

    public final List<CheckIn> getRouteLocations() {
        return this.routeLocations;
    }

    public final List<Location2> getLocations() {
        return this.locations;
    }

    // The names the attendance screen reads: the day's key, the check-ins and the locations as a JSON array.
    public final String getItemId() {
        return this.itemId;
    }

    /**
     * Same list instance as getRouteLocations, so changes made through either are seen by both.
     */
    public final List<CheckIn> getRouteLocationList() {
        return this.routeLocations;
    }

    public final JSONArray getLocationJson() {
        // Builds a new JSONArray on each call by re-parsing every location.
        return getLocationsJson().build();
    }
}
