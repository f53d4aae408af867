/*
 * Parses a survey from JSON and keeps only its question list, answering index lookups by question
 * id through QuestionList2.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.json.JsonHelper;

public final class Survey2 extends JsonModel {

    @NotNull
    private final QuestionList2 questions;

    public Survey2(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "identity");
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "title");
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "description");
        JsonHelper.INSTANCE.getStringOr(jsonObject, "feature_selection_id", "");
        new TagList2(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "cover"));
        // questions defaults to an empty array, so getQuestions never returns null.
        this.questions = new QuestionList2(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "questions"));
        JsonHelper.INSTANCE.getBooleanOr(jsonObject, "is_closed", false);
    }

    public final int getQuestionIndex(@NotNull String questionId) {
        // Delegates wholly to QuestionList2.indexOfQuestionId, including whatever that returns
        // when the id is absent.
        return this.questions.indexOfQuestionId(questionId);
    }

    @NotNull
    public final QuestionList2 getQuestions() {
        return this.questions;
    }
}
