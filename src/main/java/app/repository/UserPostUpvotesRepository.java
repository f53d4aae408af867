/*
 * Keeps a user's post upvotes per feature on UserFeatureItemRepository. The organisation level
 * maps "user_post_upvotes" to its table name, and each stored JSON object text is parsed into a
 * UserItemRef.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.UserItemRef;

import org.jetbrains.annotations.NotNull;

public final class UserPostUpvotesRepository extends UserFeatureItemRepository<UserItemRef> {

    public UserPostUpvotesRepository(@NotNull Context context, @NotNull OrganisationLevel level, String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_post_upvotes");
    }

    @NotNull
    @Override
    public UserItemRef fromJson(@NotNull String json) {
        return new UserItemRef(JsonHelper.INSTANCE.parseObject(json));
    }
}
