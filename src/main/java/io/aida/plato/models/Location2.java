/*
 * Wraps a location JSON object, handing its text to the JsonModel base; the class adds no fields
 * or accessors of its own.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONObject;

public final class Location2 extends JsonModel {

    public Location2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json,"json");
        Json.INSTANCE.getEpochDate(json, "time");
        Json.INSTANCE.getDoubleOrNull(json, "lat");
        Json.INSTANCE.getDoubleOrNull(json, "lng");

    }

}
