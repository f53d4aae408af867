/*
 * Reads a reference JSON object into the TimestampedModel base and keeps the required item_id,
 * which getDisplayText returns.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONObject;

public final class ItemReference3 extends TimestampedModel {
    private final String itemId;
    public ItemReference3(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject,"jsonObject");
        Json.INSTANCE.getStringOrNull(jsonObject, "user_id");
        String itemId = Json.INSTANCE.getStringOrNull(jsonObject, "item_id");
        // A null item_id throws here, before the field is assigned.
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
    }


    @Override
    public String getDisplayText() {
        return this.itemId;
    }
}
