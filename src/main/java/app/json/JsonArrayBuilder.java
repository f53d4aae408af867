/*
 * Collects strings and JSON objects into one JSONArray in call order; each add returns the builder
 * for chaining, and build returns that same array instance, not a copy.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JsonArrayBuilder  {
    private final JSONArray array = new JSONArray();

    public final JsonArrayBuilder addString(String obj) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        this.array.put(obj);
        return this;
    }

    public final JsonArrayBuilder addObject(JSONObject obj) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        this.array.put(obj);
        return this;
    }

    public final JSONArray build() {
        return this.array;
    }
}
