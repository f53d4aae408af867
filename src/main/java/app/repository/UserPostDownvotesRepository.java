/*
 * Keeps a user's post downvotes per feature on UserFeatureItemRepository. The organisation level
 * turns "user_post_downvotes" into the table name, and each stored JSON object is parsed into an
 * ItemReference.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.ItemReference;

import org.jetbrains.annotations.NotNull;

public final class UserPostDownvotesRepository extends UserFeatureItemRepository<ItemReference> {
    public UserPostDownvotesRepository(@NotNull Context context, @NotNull OrganisationLevel level, String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_post_downvotes");
    }

    @NotNull
    @Override
    public ItemReference fromJson(@NotNull String json) {
        return new ItemReference(JsonHelper.INSTANCE.parseObject(json));
    }
}
