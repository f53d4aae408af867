/*
 * Refers to an item by the "item_id" read from JSON and uses that id as its display text;
 * "user_id" is read but not stored.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class UserItemRef extends TimestampedModel {
    private final String itemId;

    public UserItemRef(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getStringOrNull(jsonObject, "user_id");
        String itemId = jsonHelper.getStringOrNull(jsonObject, "item_id");
        // A missing item_id makes checkNotNull throw during construction.
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
    }

    @Override
    public String getDisplayText() {
        return this.itemId;
    }
}
