/*
 * Records which presentations a user completed, per feature, through UserFeatureItemRepository.
 * The level's getTableName resolves "user_presentation_completions" to the table, and each stored
 * JSON object becomes an ItemReference3.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.ItemReference3;

import org.jetbrains.annotations.NotNull;

public final class UserPresentationCompletionsRepository extends UserFeatureItemRepository<ItemReference3> {
    public UserPresentationCompletionsRepository(@NotNull Context context, @NotNull OrganisationLevel level, String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_presentation_completions");
    }

    @NotNull
    @Override
    public ItemReference3 fromJson(@NotNull String json) {
        return new ItemReference3(JsonHelper.INSTANCE.parseObject(json));
    }
}
