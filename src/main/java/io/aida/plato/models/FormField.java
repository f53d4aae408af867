/*
 * FormField reads a form field's id from JSON, keeping the raw JSON through BaseModel; the id may
 * be null when absent.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class FormField extends BaseModel {
    private final String id;

    public FormField(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.id = jsonHelper.getStringOrNull(json, "id");
        jsonHelper.getStringOrNull(json, "name");
    }

    public final String getId() {
        return this.id;
    }
}
