/*
 * Wraps a JSON record that points to an item. The raw JSON is kept by TimestampedModel, and the
 * required item_id is used as the display text.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import json.JsonHelper;

public final class ItemReference extends TimestampedModel {
    private final String itemId;

    public ItemReference(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getStringOrNull(jsonObject, "user_id");
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "item_id");
        // item_id is required: a record without it throws NullPointerException.
        Objects.requireNonNull(stringOrNull);
        this.itemId = stringOrNull;
    }

    @Override
    public String getDisplayText() {
        return this.itemId;
    }
}
