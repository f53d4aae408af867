package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class ItemReference3 extends TimestampedModel {
    private final String itemId;
    public ItemReference3(JSONObject jsonObject) {
        super(jsonObject.toString());
        wn.j_2.e(jsonObject,"jsonObject");
        JsonHelper.getStringOrNull(jsonObject, "user_id");
        String itemId = JsonHelper.getStringOrNull(jsonObject, "item_id");
        wn.j_2.c(itemId);
        this.itemId = itemId;
    }


    /**
     * Returns the "item_id" value read at construction.
     */
    @Override
    public String getDisplayText() {
        return this.itemId;
    }
}
