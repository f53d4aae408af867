/*
 * Wraps a JSON object of text keys, passing its serialized form to JsonModel and looking keys up
 * with JsonHelper.getStringOrNull; StringResolver treats a null result as a miss.
 */
package app.ui.base;

import app.json.JsonHelper;
import io.aida.plato.models.JsonModel;

import org.json.JSONObject;

public final class JsonStrings extends JsonModel {
    private final JSONObject json;

    public final String getString(String key) {
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        JSONObject json = this.json;
        return jsonHelper.getStringOrNull(json, key);
    }

    public JsonStrings(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.json = jsonObject;
    }
}
