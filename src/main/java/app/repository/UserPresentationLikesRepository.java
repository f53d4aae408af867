/*
 * Keeps a user's presentation likes per feature on UserFeatureItemRepository. The table name is
 * derived by the organisation level from "user_presentation_likes", and stored JSON object text is
 * parsed into a UserItem.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.UserItem;

import org.jetbrains.annotations.NotNull;

public final class UserPresentationLikesRepository extends UserFeatureItemRepository<UserItem> {
    public UserPresentationLikesRepository(@NotNull Context context, @NotNull OrganisationLevel level, String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_presentation_likes");
    }

    @NotNull
    @Override
    public UserItem fromJson(@NotNull String json) {
        return new UserItem(JsonHelper.INSTANCE.parseObject(json));
    }
}
