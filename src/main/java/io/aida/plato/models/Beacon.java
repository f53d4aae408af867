/*
 * Wraps one beacon JSON object and passes its text to the JsonModel base. The class declares no
 * fields or accessors of its own, so its data reaches callers only through the base.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONObject;

public final class Beacon extends JsonModel {
    public Beacon(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject,"jsonObject");
        Json.INSTANCE.getStringOrNull(jsonObject,"id");
        Json.INSTANCE.getStringOrNull(jsonObject,"name");
        Json.INSTANCE.getIntOr(jsonObject,"major",0);
        Json.INSTANCE.getIntOr(jsonObject,"minor",0);
        Json.INSTANCE.getStringOrNull(jsonObject,"uuid");
        Json.INSTANCE.getStringOrNull(jsonObject,"identifier");
    }

}
