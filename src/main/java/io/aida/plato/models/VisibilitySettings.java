/*
 * Reads visibility options from a stored JSON object; each option counts as visible only when its
 * value is exactly "everyone".
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class VisibilitySettings extends BaseModel {

    private final JSONObject json;

    public VisibilitySettings(JSONObject jsonObj) {
        super(jsonObj.toString());
        Intrinsics.checkNotNullParameter(jsonObj, "jsonObj");

        this.json = jsonObj;
    }

    public final boolean isAssistantPhoneVisible() {
        // An absent key reads as "noone" and gives false, as does any value other than "everyone".
        return Intrinsics.areEqual(JsonHelper.INSTANCE.getStringOr(this.json, "show_assistant_phone", "noone"), "everyone");
    }

    public final boolean isRequestMeetingVisible() {
        return Intrinsics.areEqual(JsonHelper.INSTANCE.getStringOr(this.json, "show_request_meeting", "noone"), "everyone");
    }
}
