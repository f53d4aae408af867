/*
 * Parses a bundle identified by item_id that holds MessageEntry objects from the data array, and
 * can serialize them back into a JSON array. The display text shown for the bundle is its item id.
 */
package io.aida.plato.models;

import app.json.JsonArrayBuilder;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ItemBundle extends TimestampedModel {
    private final String itemId;
    private final List<MessageEntry> items;

    @Override
    public String getDisplayText() {
        return this.itemId;
    }

    /**
     * Each entry is reparsed from its toString() text, so that text must be a JSON object. A
     * JSONException is rethrown unchecked and aborts the whole build. The output keeps the order
     * of the data array.
     */
    public final JsonArrayBuilder buildBundle() {
        JsonArrayBuilder bundle = new JsonArrayBuilder();
        Iterator<MessageEntry> iterator = this.items.iterator();

        while (iterator.hasNext()) {
            MessageEntry message = iterator.next();

            try {
                bundle.addObject(new JSONObject(message.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        return bundle;
    }

    /**
     * item_id is required and fails with NullPointerException when missing. A missing data array
     * gives an empty item list, not an error.
     */
    public ItemBundle(JSONObject json) {
        super(json.toString());
        String itemId = JsonHelper.INSTANCE.getStringOrNull(json, "item_id");
        Intrinsics.checkNotNull(itemId);
        this.itemId = itemId;
        JSONArray dataArray = JsonHelper.INSTANCE.getArrayOrEmpty(json, "data");
        this.items = new ArrayList<>();
        int length = dataArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = JsonHelper.INSTANCE.getObjectAt(dataArray, i);
            Intrinsics.checkNotNull(item);
            this.items.add(new MessageEntry(item));
        }
    }
}
