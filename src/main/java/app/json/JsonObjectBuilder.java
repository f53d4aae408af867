/*
 * Chains puts into one JSONObject and hands it back from build. The one-argument constructor
 * writes into the caller's own object, while the no-argument one starts from a new empty object;
 * build returns that same instance, not a copy. A repeated key keeps the last value put, and a
 * JSONException from put is rethrown wrapped in RuntimeException.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class JsonObjectBuilder  {
    private final JSONObject json;

    public JsonObjectBuilder(JSONObject jsonObject) {
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        this.json = jsonObject;
    }

    public  JsonObjectBuilder() {
        this(new JSONObject());
    }

    public final JsonObjectBuilder putInt(String key, int value) {
        Intrinsics.checkNotNullParameter(key, "key");

        try {
            this.json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException((Throwable)e);
        }
    }
    public final JsonObjectBuilder putLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");

        try {
            this.json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException((Throwable)e);
        }
    }

    /**
     * A boxed Boolean selects put(String, Object), where a null value removes the key instead of
     * storing JSON null; putDouble and putString behave the same way for null.
     */
    public final JsonObjectBuilder putBoolean(String key, Boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");

        try {
            this.json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException((Throwable)e);
        }
    }

    /**
     * put rejects NaN and infinite doubles with a JSONException, which surfaces here as a
     * RuntimeException.
     */
    public final JsonObjectBuilder putDouble(String key, Double value) {
        Intrinsics.checkNotNullParameter(key, "key");

        try {
            this.json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException((Throwable)e);
        }
    }

    public final JsonObjectBuilder putString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");

        try {
            this.json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException((Throwable)e);
        }
    }

    public final JsonObjectBuilder putArray(String key, JSONArray value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");

        try {
            this.json.put(key, value);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException((Throwable)e);
        }
    }

    public final JsonObjectBuilder putObject(String key, JSONObject object) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(object, "object");

        try {
            this.json.put(key, object);
            return this;
        } catch (JSONException e) {
            throw new RuntimeException((Throwable)e);
        }
    }

    public final JSONObject build() {
        return this.json;
    }
}
