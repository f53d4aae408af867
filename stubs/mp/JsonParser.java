// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Yahoo login calls:
// its JSON helpers (parse an object, read a string).
package mp;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
    private JsonParser() {
    }

    /** The object, or null when the text is not one. */
    public static JSONObject parseObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The string under the key, or null when there is none. */
    public static String getString(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key) ? object.optString(key) : null;
    }
}
