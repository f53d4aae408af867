package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.json.Json;

public final class Survey2 extends JsonModel {

    @NotNull
    private final QuestionList2 questions;

    public Survey2(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        Json.INSTANCE.getStringOrNull(jsonObject, "id");
        Json.INSTANCE.getStringOrNull(jsonObject, "identity");
        Json.INSTANCE.getStringOrNull(jsonObject, "title");
        Json.INSTANCE.getStringOrNull(jsonObject, "description");
        Json.INSTANCE.getStringOr(jsonObject, "feature_selection_id", "");
        new TagList2(Json.INSTANCE.getArrayOrEmpty(jsonObject, "cover"));
        // A missing questions array yields an empty question list, not null.
        this.questions = new QuestionList2(Json.INSTANCE.getArrayOrEmpty(jsonObject, "questions"));
        Json.INSTANCE.getBooleanOr(jsonObject, "is_closed", false);
    }

    /**
     * The position comes from the question list's own lookup, so the survey's question order
     * decides the index.
     */
    public final int getQuestionIndex(@NotNull String questionId) {
        return this.questions.indexOfQuestionId(questionId);
    }

    @NotNull
    public final QuestionList2 getQuestions() {
        return this.questions;
    }
}
