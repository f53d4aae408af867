/*
 * Holds a count read from JSON, using 0 whenever getIntOrNull returns null.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Tally extends JsonModel {
    private final int count;

    public Tally(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Integer countOrNull = JsonHelper.INSTANCE.getIntOrNull(jsonObject, "count");
        // Unboxing only happens when the value is non-null, so an absent count cannot cause a
        // NullPointerException.
        this.count = countOrNull != null ? countOrNull : 0;
    }

    public final int getCount() {
        return count;
    }
}
