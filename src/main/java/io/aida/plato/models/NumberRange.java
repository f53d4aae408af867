/*
 * Holds a min and max read from JSON as longs; a missing bound takes the extreme long value on
 * that side, e.g. {"max": 10} gives min Long.MIN_VALUE and max 10.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class NumberRange extends JsonModel {

    private final long min;
    private final long max;

    public NumberRange(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;
        min = helper.getLongOr(json, "min", Long.MIN_VALUE);
        max = helper.getLongOr(json, "max", Long.MAX_VALUE);
    }

    public final long getMax() {
        return max;
    }

    public final long getMin() {
        return min;
    }
}
