package io.aida.plato.models;

import org.json.JSONObject;

/**
 * A FeatureConfig under the name features and settings use for it: a feature's "config" object,
 * read with defaults.
 */
public class JsonConfig extends FeatureConfig {
    public JsonConfig(JSONObject jsonObject) {
        super(jsonObject);
    }
}
