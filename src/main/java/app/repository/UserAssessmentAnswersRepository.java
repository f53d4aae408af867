/*
 * Per-user, per-feature store of Assessment2 records built on UserFeatureItemRepository, which
 * performs the reads and writes. This subclass resolves its table through the organisation level's
 * getTableName for "user_assessment_answers" and parses each stored JSON object into an
 * Assessment2.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;

import io.aida.plato.models.Assessment2;

import org.jetbrains.annotations.NotNull;

public final class UserAssessmentAnswersRepository extends UserFeatureItemRepository<Assessment2> {

    public UserAssessmentAnswersRepository(@NotNull Context context, @NotNull OrganisationLevel level, String userId, @NotNull String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_assessment_answers");
    }

    @NotNull
    @Override
    public Assessment2 fromJson(@NotNull String json) {
        return new Assessment2(JsonHelper.INSTANCE.parseObject(json));
    }
}
