package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class Location2 extends JsonModel {

    public Location2(JSONObject json) {
        // Java requires super() first, so a null json throws here before the named check runs.
        super(json.toString());
        wn.j_2.e(json,"json");
        JsonHelper.getEpochDate(json, "time");
        JsonHelper.getDoubleOrNull(json, "lat");
        JsonHelper.getDoubleOrNull(json, "lng");

    }

}
