/*
 * Stores a user's survey answers per item within one feature through UserFeatureItemRepository.
 * The level-specific table is derived from "user_survey_answers", and each value is one JSON
 * object parsed into SurveyAnswers.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.UserFeatureItemRepository;
import app.json.JsonHelper;
import io.aida.plato.models.SurveyAnswers;

public final class UserSurveyAnswersCache extends UserFeatureItemRepository<SurveyAnswers> {
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_survey_answers");
    }

    @Override
    public SurveyAnswers fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Each stored value is a single JSON object wrapped as SurveyAnswers.
        return new SurveyAnswers(JsonHelper.INSTANCE.parseObject(json));
    }

    public UserSurveyAnswersCache(Context context, OrganisationLevel organisationLevel, String userId, String featureId) {
        // userId is not checked for null; the other checks run after the base constructor.
        super(context, organisationLevel, userId, featureId);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }
}
