package app.auth;

import android.content.Intent;

import org.json.JSONObject;

public abstract class AuthRequestBase {

    /**
     * Returns the type of this request.
     */
    public abstract String getType();

    /**
     * Creates an intent to complete this request.
     */
    public abstract Intent createIntent();

    /**
     * Serializes the request to a JSON object.
     */
    public abstract JSONObject toJson();

    /**
     * Serializes the request to a JSON String with {@link #toJson()}.
     */
    public String toJsonString() {
        // toJson() must not return null, or this throws NullPointerException.
        return toJson().toString();
    }

}
