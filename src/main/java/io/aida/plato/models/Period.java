/*
 * Keeps the whole JSON object it is built from and returns it from getPeriod. Construction
 * requires a "period" string and throws without one, though that string itself is not stored.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

import org.json.JSONObject;

public final class Period extends JsonModel {
    private final JSONObject periodJson;

    public Period(final JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        this.periodJson = jsonObject;
        Intrinsics.checkNotNull(JsonHelper.INSTANCE.getStringOrNull(jsonObject, "period"));
    }

    public final JSONObject getPeriod() {
        return this.periodJson;
    }
}
