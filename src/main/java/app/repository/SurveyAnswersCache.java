/*
 * Keeps the survey answers for one user and feature in a table whose name is derived from the
 * organisation level. The container is parsed through Json.INSTANCE rather than JsonHelper.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.UserFeatureListRepository;
import app.json.JsonHelper;
import app.json.Json;

import io.aida.plato.models.PostList9;
import io.aida.plato.models.SurveyAnswers;

import org.jetbrains.annotations.NotNull;

/**
 * Per-user list store. SurveyAnswers is the item type and PostList9 the container, parsed
 * from a JSON array.
 */
public final class SurveyAnswersCache extends UserFeatureListRepository<SurveyAnswers, PostList9> {
    public SurveyAnswersCache(Context context, OrganisationLevel level, String userId, String featureId) {
        // This takes level, user and feature in the same order as the other per-user stores, with
        // no item id.
        super(context, level, userId, featureId);
    }

    @NotNull
    @Override
    protected String getTableName() {
        // The level derives the actual table name from the base name "user_survey_answers".
        return getLevel().getTableName("user_survey_answers");
    }

    @Override
    protected PostList9 createEmpty() {
        // createEmpty supplies an empty PostList9 container, so an absent value is an empty list
        // rather than null.
        return new PostList9();
    }

    @NotNull
    @Override
    public PostList9 fromJson(@NotNull String json) {
        return new PostList9(Json.INSTANCE.parseArray(json));
    }

}
