/*
 * Reads a transition between two audiences from JSON. from_group and to_group always yield an
 * Audience, built from an empty object when the key is missing. comparison becomes an
 * AdditionalFieldName only when present.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Transition extends JsonModel {
    private final Audience fromGroup ;
    private final Audience toGroup;
    private final AdditionalFieldName comparison;

    public Transition(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "name");
        // getObjectOrNull is called once to test and once to build. comparison stays null when the
        // key is absent, so getComparison callers must check for null.
        this.comparison = JsonHelper.INSTANCE.getObjectOrNull(jsonObject, "comparison")==null?null:new AdditionalFieldName( JsonHelper.INSTANCE.getObjectOrNull(jsonObject, "comparison"));
        // A fresh empty JSONObject is the fallback, so getFromGroup and getToGroup never return
        // null.
        this.fromGroup = new Audience(JsonHelper.INSTANCE.getObjectOr(jsonObject, "from_group", new JSONObject()));
        this.toGroup = new Audience(JsonHelper.INSTANCE.getObjectOr(jsonObject, "to_group", new JSONObject()));
    }

    public final AdditionalFieldName getComparison() {
        return comparison;
    }

    public final Audience getFromGroup() {
        return fromGroup;
    }

    public final Audience getToGroup() {
        return toGroup;
    }
}
