package io.aida.plato.models;

import org.json.JSONObject;

/**
 * The organisation under the name most of the app uses for it: an Organisation built from the
 * server's organisation JSON.
 */
public class Network extends Organisation {
    public Network(JSONObject jsonObject) {
        super(jsonObject);
    }
}
