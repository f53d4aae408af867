/*
 * Wraps a per-item notification from JSON: the item id, which is required and also serves as the
 * display text, and an ActivitySummary built from my_notification. A missing item_id throws
 * NullPointerException. A missing my_notification gives a summary built from an empty JSON object.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import java.util.Objects;
import org.json.JSONObject;

public final class ItemNotification extends TimestampedModel {

    private final ActivitySummary notification;
    private final String itemId;

    public ItemNotification(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;

        jsonHelper.getStringOrNull(jsonObject,"user_id");
        this.itemId = Objects.requireNonNull(jsonHelper.getStringOrNull(jsonObject,"item_id"));
        this.notification = new ActivitySummary(jsonHelper.getObjectOr(jsonObject, "my_notification", new JSONObject()));
    }


    @Override
    public String getDisplayText() {
        return this.itemId;
    }



    public final ActivitySummary getNotification() {
        return this.notification;
    }
}
