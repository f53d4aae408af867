package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class Beacon extends JsonModel {
    public Beacon(JSONObject jsonObject) {
        // Java requires super() first, so a null jsonObject throws here, before the named check.
        super(jsonObject.toString());
        wn.j_2.e(jsonObject,"jsonObject");
        JsonHelper.getStringOrNull(jsonObject,"id");
        JsonHelper.getStringOrNull(jsonObject,"name");
        JsonHelper.getIntOr(jsonObject,"major",0);
        JsonHelper.getIntOr(jsonObject,"minor",0);
        JsonHelper.getStringOrNull(jsonObject,"uuid");
        JsonHelper.getStringOrNull(jsonObject,"identifier");
    }

}
