/*
 * Holds the raw JSON of a verification response and its "code" string, read with getStringOrNull.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import json.JsonHelper;

public final class VerificationCode extends JsonModel {
    private final String code;

    public VerificationCode(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.code = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "code");
    }

    public final String getCode() {
        return this.code;
    }
}
