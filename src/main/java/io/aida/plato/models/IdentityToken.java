/*
 * Parses an identity id and token pair from JSON. Either value may be null, because neither lookup
 * supplies a default.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class IdentityToken extends BaseModel {
    private final String identityId;
    private final String token;

    public IdentityToken(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.identityId = jsonHelper.getStringOrNull(jsonObject, "identity_id");
        this.token = jsonHelper.getStringOrNull(jsonObject, "token");
    }

    public final String getIdentityId() {
        return this.identityId;
    }

    public final String getToken() {
        return this.token;
    }
}
