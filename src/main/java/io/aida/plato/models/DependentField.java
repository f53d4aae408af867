/*
 * DependentField reads which field this one depends on and a list of string values from a JSON
 * object, keeping the raw JSON through BaseModel.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.List;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DependentField extends BaseModel {
    private final String dependentOnFieldId;
    private final List<String> values;

    public DependentField(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getStringOrNull(json, "id");
        // dependent_on_field_id may be null when it is absent.
        this.dependentOnFieldId = jsonHelper.getStringOrNull(json, "dependent_on_field_id");
        this.values = new ArrayList<>();
        // A missing "value" array reads as empty and leaves values an empty list; otherwise
        // elements are copied in array order.
        JSONArray vals = jsonHelper.getArrayOrEmpty(json, "value");
        int length = vals.length();
        int i = 0;
        if (length > 0) {
            do {
                int next = i + 1;
                try {
                    String string = vals.getString(i);
                    Intrinsics.checkNotNullExpressionValue(string, "vals.getString(i)");
                    this.values.add(string);
                    i = next;
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } while (i < length);
        }
    }

    public final String getDependentOnFieldId() {
        return this.dependentOnFieldId;
    }

    public final List<String> getValues() {
        return this.values;
    }
}
