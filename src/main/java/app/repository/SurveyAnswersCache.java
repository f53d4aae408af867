package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureListRepository;
import app.json.Json;

import io.aida.plato.models.SurveyAnswerList;
import io.aida.plato.models.SurveyAnswers;

import org.jetbrains.annotations.NotNull;

/**
 * Per-user list store. SurveyAnswers is the item type and SurveyAnswerList the container, parsed
 * from a JSON array.
 */
public final class SurveyAnswersCache extends UserFeatureListRepository<SurveyAnswers, SurveyAnswerList> {
    public SurveyAnswersCache(Context context, OrganisationLevel level, String userId, String featureId) {
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        return getLevel().getTableName("user_survey_answers");
    }

    @Override
    protected SurveyAnswerList createEmpty() {
        // A fresh empty container is returned rather than null.
        return new SurveyAnswerList();
    }

    @NotNull
    @Override
    public SurveyAnswerList fromJson(@NotNull String json) {
        return new SurveyAnswerList(Json.INSTANCE.parseArray(json));
    }

}
