/*
 * One answer option of a survey, parsed from JSON: a required id, optional text and image URL, a
 * correct-answer flag, and branching data that names the next question or marks the end of the
 * survey.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

public final class SurveyOption extends JsonModel {

    @NotNull
    private final String id;

    private final String option;

    private final String imageUrl;

    private final boolean correctAnswer;

    /**
     * Null when the JSON has no to_question_id; callers then get null from getToQuestionId.
     */
    private String toQuestionId;

    /**
     * Defaults to false when end_of_survey is absent.
     */
    private boolean endOfSurvey;

    public SurveyOption(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        String id = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        // An option without an id cannot be built.
        Intrinsics.checkNotNull(id);
        this.id = id;
        this.option = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "option");
        this.imageUrl = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "image_url");
        // Defaults to false, so an option counts as incorrect unless the JSON says otherwise.
        this.correctAnswer = JsonHelper.INSTANCE.getBooleanOr(jsonObject, "is_correct_answer", false);
        JsonHelper.INSTANCE.getIntOr(jsonObject, "position", 0);
        JsonHelper.INSTANCE.getIntOr(jsonObject, "points", 0);
        this.toQuestionId = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "to_question_id");
        this.endOfSurvey = JsonHelper.INSTANCE.getBooleanOr(jsonObject, "end_of_survey", false);
    }

    public final boolean isEndOfSurvey() {
        return this.endOfSurvey;
    }

    public final String getOption() {
        return this.option;
    }

    @Nullable
    public final String getToQuestionId() {
        return this.toQuestionId;
    }

    public final boolean isCorrectAnswer() {
        return this.correctAnswer;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @Nullable
    public final String getImageUrl() {
        return this.imageUrl;
    }

    /** The option's text, as the screens show it. */
    public final String getDisplayText() {
        return this.option;
    }
}
