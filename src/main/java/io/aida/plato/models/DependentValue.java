/*
 * Reads a value tied to another field from JSON: the id of the field it depends on and the value
 * itself, each left null when absent.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class DependentValue extends JsonModel {
    private final String dependentOnFieldId;
    private final String value;

    public DependentValue(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getStringOrNull(json, "id");
        // Neither key is required, so callers must handle a null field id or value.
        this.dependentOnFieldId = jsonHelper.getStringOrNull(json, "dependent_on_field_id");
        this.value = jsonHelper.getStringOrNull(json, "value");
    }

    public final String getDependentOnFieldId() {
        return this.dependentOnFieldId;
    }

    public final String getValue() {
        return this.value;
    }
}
