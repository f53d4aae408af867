/*
 * Stores per-user UserItem entries with no feature id, each parsed from a JSON object, in a
 * level-specific table.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.UserItem;

import org.jetbrains.annotations.NotNull;

public final class NotificationLikesCache extends UserItemRepository<UserItem> {
    public NotificationLikesCache(Context context, OrganisationLevel level, String userId) {
        super(context, level, userId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        // The table name is built by the level from "user_notification_likes", so a different
        // level targets a different table.
        return getLevel().getTableName("user_notification_likes");
    }

    @NotNull
    @Override
    public UserItem fromJson(@NotNull String json) {
        return new UserItem(JsonHelper.INSTANCE.parseObject(json));
    }

}
