/*
 * Stores per-user ItemNotification entries for a feature, each parsed from a JSON object, in a
 * table whose name depends on the organisation level.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.ItemNotification;

import org.jetbrains.annotations.NotNull;

public final class NotificationItemViewsCache extends UserFeatureItemRepository<ItemNotification> {
    public NotificationItemViewsCache(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        // The level turns the base name "user_my_notification_item_views" into the actual table
        // name.
        return getLevel().getTableName("user_my_notification_item_views");
    }

    @NotNull
    @Override
    public ItemNotification fromJson(@NotNull String json) {
        return new ItemNotification(JsonHelper.INSTANCE.parseObject(json));
    }

}
