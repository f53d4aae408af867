/*
 * Keeps a user's poll answers per feature through UserFeatureItemRepository. The level's
 * getTableName maps "user_poll_answers" to the table used, and stored JSON object text is parsed
 * into a PollVote.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.PollVote;

import org.jetbrains.annotations.NotNull;

public final class UserPollAnswersRepository extends UserFeatureItemRepository<PollVote> {
    public UserPollAnswersRepository(@NotNull Context context, @NotNull OrganisationLevel level, String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_poll_answers");
    }

    @NotNull
    @Override
    public PollVote fromJson(@NotNull String json) {
        return new PollVote(JsonHelper.INSTANCE.parseObject(json));
    }
}
