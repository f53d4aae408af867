/*
 * Reads a hand-raise JSON object. It keeps the raise_hand count, which defaults to 0 when absent,
 * and an optional User2 built from the nested user object.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONObject;

public final class HandRaise extends JsonModel {
    private final int raiseHandCount;
    private io.aida.plato.models.User2 user;

    public HandRaise(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json,"json");
        Json.INSTANCE.getIntOr(json,"present_now",0);
        raiseHandCount = Json.INSTANCE.getIntOr(json,"raise_hand",0);
        Json.INSTANCE.getStringOr(json,"tab_id", "");
        JSONObject userJson = Json.INSTANCE.getObjectOrNull(json,"user");
        // user stays null when no user object is found, so callers of getUser must handle null.
        user = ((userJson) != null ? new io.aida.plato.models.User2(userJson) : null);
    }

    public final int getRaiseHandCount() {
        return raiseHandCount;
    }

    public final io.aida.plato.models.User2 getUser() {
        return user;
    }
}
