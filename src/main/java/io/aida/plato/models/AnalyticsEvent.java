/*
 * Holds an analytics event as JSON, built either from a received object or through
 * Companion.createEvent. createEvent assembles the fields with the current time and passes them to
 * the same JSON constructor. Only the item id is kept as a field, and it also serves as the
 * display text.
 */
package io.aida.plato.models;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonObjectBuilder;
import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class AnalyticsEvent extends TimestampedModel {

    public static final EventFactory Companion = new EventFactory();

    private final String itemId;

    public AnalyticsEvent(JSONObject jo) {
        super(jo.toString());
        Intrinsics.checkNotNullParameter(jo, "json");
        String event = JsonHelper.INSTANCE.getStringOrNull(jo, "event");
        String user_id = JsonHelper.INSTANCE.getStringOrNull(jo, "user_id");
        String feature_id = JsonHelper.INSTANCE.getStringOrNull(jo, "feature_id");
        String s = JsonHelper.INSTANCE.getStringOrNull(jo, "item_id");
        // A null item id stops construction with an exception.
        Intrinsics.checkNotNull(s);
        itemId = s;
        Double timestamp = JsonHelper.INSTANCE.getDoubleOrNull(jo, "timestamp");
    }

    @Override
    public String getDisplayText() {
        return itemId;
    }

    public static final class EventFactory {

        private EventFactory() {
        }

        @NotNull
        public final AnalyticsEvent createEvent(@NotNull String event, @Nullable String userId, @Nullable String featureId, @NotNull String itemId) {
            Intrinsics.checkNotNullParameter(event, "event");
            Intrinsics.checkNotNullParameter(itemId, "itemId");
            JSONObject jsonObject = new JsonObjectBuilder()
                    .putString("event", event)
                    .putString("user_id", userId)
                    .putString("item_id", itemId)
                    .putString("feature_id", featureId)
                    .putDouble("timestamp", (double) (new Date().getTime() / 1000)).build();
            return new AnalyticsEvent(jsonObject);
        }
    }
}
