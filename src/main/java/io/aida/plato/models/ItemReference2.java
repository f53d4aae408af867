/*
 * Wraps a JSON object as a TimestampedModel whose display text is its required "item_id". The
 * constructor throws if that id is absent.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

import org.json.JSONObject;

public final class ItemReference2 extends TimestampedModel {
    private final String itemId;

    public ItemReference2(final JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        final JsonHelper instance = JsonHelper.INSTANCE;
        instance.getStringOrNull(jsonObject, "user_id");
        final String itemId = instance.getStringOrNull(jsonObject, "item_id");
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
    }

    @Override
    public String getDisplayText() {
        return this.itemId;
    }
}
