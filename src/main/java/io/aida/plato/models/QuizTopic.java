/*
 * Parses a quiz topic result from JSON: its title, its score and its list of answers. Title and
 * score default to "NA" when missing, and the score is kept as a string. The answers are built as
 * a SponsorList from topic_answers, using an empty array when that key is absent.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class QuizTopic extends BaseModel {
    private final SponsorList answers;
    private final String score;
    private final String title;

    public QuizTopic(JSONObject json) {
        super(json.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getStringOr(json, "topic_id", "NA");
        this.title = jsonHelper.getStringOr(json, "topic_title", "NA");
        this.score = jsonHelper.getStringOr(json, "score", "NA");
        SponsorList answers = new SponsorList(jsonHelper.getArrayOrEmpty(json,"topic_answers"));
        this.answers = answers;
    }

    public final SponsorList getAnswers() {
        return this.answers;
    }

    public final String getScore() {
        return this.score;
    }

    public final String getTitle() {
        return this.title;
    }
}
