/*
 * Builds a timestamped model from a JSON object, passing the object's text to the parent and
 * keeping the required item_id string, which it also returns as the display text.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Item extends TimestampedModel {
    private final String itemId;

    @Override
    public String getDisplayText() {
        return itemId;
    }

    public Item(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        String jsonString = jsonObject.toString();
        Intrinsics.checkNotNullExpressionValue(jsonString, "jsonObject.toString()");
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "user_id");
        String id = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "item_id");
        // A null item_id lookup throws here, so every Item holds a non-null id.
        Intrinsics.checkNotNull(id);
        this.itemId = id;
    }
}
