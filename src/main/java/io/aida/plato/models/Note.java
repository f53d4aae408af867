/*
 * Wraps a JSON note and returns its item_id as the display text that TimestampedModel asks for.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Note extends TimestampedModel {
    private final String itemId;

    public Note(JSONObject jsonObject) {
        // toString runs before the null check, so a null jsonObject fails there first.
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "user_id");
        this.itemId = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "item_id");
        // item_id is required, so getDisplayText never returns null.
        Intrinsics.checkNotNull(this.itemId);
    }

    @Override
    public String getDisplayText() {
        return itemId;
    }
}
