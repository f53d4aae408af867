/*
 * Reads a stream session's credentials from a JSON object, using an empty string for any missing
 * key. Only the vuid and token values are kept for the getters.
 */
package app.livestream;

import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class AgoraToken {
    private final String vuid;
    private final String token;

    public AgoraToken(@NotNull JSONObject json) {
        JsonHelper h = JsonHelper.INSTANCE;
        vuid = h.getStringOr(json, "vuid", "");
        h.getStringOr(json, "suid", "");
        h.getStringOr(json, "cuid", "");
        token = h.getStringOr(json, "token", "");
        h.getStringOr(json, "stoken", "");
        h.getStringOr(json, "ctoken", "");
        h.getStringOr(json, "turn_un", "");
        h.getStringOr(json, "turn_pw", "");
    }

    public final String getVuid() {
        return vuid;
    }

    public final String getToken() {
        return token;
    }
}
