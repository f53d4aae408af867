/*
 * Wraps a JSON object and reads typed values from it by key on every call, falling back to the
 * caller's default; getArray falls back to an empty array rather than null.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeatureConfig extends BaseModel {

    private final JSONObject json;

    public FeatureConfig(JSONObject jsonObj) {
        super(jsonObj.toString());
        Intrinsics.checkNotNullParameter(jsonObj, "jsonObj");
        // Kept by reference, so later edits to the passed object show in these reads, while
        // BaseModel received the string taken at construction.
        this.json = jsonObj;
    }

    public final boolean getBoolean(String key, boolean def) {
        Intrinsics.checkNotNullParameter(key, "key");
        return JsonHelper.INSTANCE.getBooleanOr(this.json, key, def);
    }


    public final int getInt(String key, int def) {
        Intrinsics.checkNotNullParameter(key, "key");
        return JsonHelper.INSTANCE.getIntOr(this.json, key, def);
    }

    public final JSONArray getArray(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return JsonHelper.INSTANCE.getArrayOrEmpty(this.json, key);
    }

    public final String getString(String key, String def) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(def, "def");
        return JsonHelper.INSTANCE.getStringOr(this.json, key, def);
    }
}
