/*
 * Wraps a JSON object holding an address and optional coordinates: the base model keeps the full
 * JSON text, and the "address", "lat" and "lng" keys are read into fields once, at construction.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Address extends JsonModel {
    private final String address;
    private final Double latitude;
    private final Double longitude;

    public Address(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.address = jsonHelper.getStringOrNull(json, "address");
        this.latitude = jsonHelper.getDoubleOrNull(json, "lat");
        this.longitude = jsonHelper.getDoubleOrNull(json, "lng");
    }

    public final String getAddress() {
        return this.address;
    }

    public final Double getLatitude() {
        return this.latitude;
    }

    public final Double getLongitude() {
        return this.longitude;
    }

    /**
     * Coordinates count as present only when both were in the JSON, so a lone latitude or
     * longitude gives false.
     */
    public final boolean hasCoordinates() {
        return (this.latitude != null && this.longitude != null);
    }
}
