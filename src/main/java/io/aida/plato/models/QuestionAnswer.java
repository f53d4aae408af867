/*
 * QuestionAnswer reads one question and its answer from JSON, keeping the raw JSON through
 * BaseModel.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class QuestionAnswer extends BaseModel {
    private final String answer;
    private final String question;

    public QuestionAnswer(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Each value falls back to the literal "NA" when its key is absent.
        this.question = jsonHelper.getStringOr(json, "question", "NA");
        this.answer = jsonHelper.getStringOr(json, "answer", "NA");
    }

    public final String getAnswer() {
        return this.answer;
    }

    public final String getQuestion() {
        return this.question;
    }
}
