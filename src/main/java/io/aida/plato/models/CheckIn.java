/*
 * Parses a check-in from JSON and exposes its location id. The id is required: if location_id is
 * missing, construction throws NullPointerException.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import java.util.Objects;
import org.json.JSONObject;

public final class CheckIn extends BaseModel {
    private final String locationId;


    public CheckIn(JSONObject json) {
        super(json.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getEpochDate(json, "time");
        this.locationId = Objects.requireNonNull(jsonHelper.getStringOrNull(json,"location_id"));
        jsonHelper.getDoubleOrNull(json, "lat");
        jsonHelper.getDoubleOrNull(json, "lng");
    }



    public final String getLocationId() {
        return this.locationId;
    }
}
