/*
 * Parses a self-evaluation result in three parts: summary scores from the nested combined object,
 * one TopicScore per entry of the topics array, and a completion flag. Scores stay strings. A
 * missing summary score becomes "NA", but each of the five topic fields is required. An incomplete
 * entry therefore throws rather than defaulting.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SelfEvaluation extends JsonModel {
    private final TopicScoreList topics;
    private final String myScore;
    private final boolean completedSelfEvaluation;
    private final String selfScore;

    public final TopicScoreList getTopics() {
        return this.topics;
    }

    public final boolean isCompletedSelfEvaluation() {
        return this.completedSelfEvaluation;
    }

    public final String getMyScore() {
        return this.myScore;
    }

    public final String getSelfScore() {
        return this.selfScore;
    }

    public SelfEvaluation(JSONObject json) {
        super(json.toString());
        // The combined object is required. Without it, construction throws NullPointerException
        // before any topic is read.
        JSONObject combo = JsonHelper.INSTANCE.getObjectOrNull(json, "combined");
        Intrinsics.checkNotNull(combo);
        this.myScore = JsonHelper.INSTANCE.getStringOr(combo, "my_score", "NA");
        // The overall score is looked up but not stored.
        JsonHelper.INSTANCE.getStringOr(combo, "overall_score", "NA");
        this.selfScore = JsonHelper.INSTANCE.getStringOr(combo, "self_score", "NA");
        JSONArray topicResponseArray = JsonHelper.INSTANCE.getArrayOrEmpty(json, "topics");
        int length = topicResponseArray.length();
        this.topics = new TopicScoreList();
        // Topics are added in array order. If any of the five strings is null, checkNotNull
        // throws, so one incomplete topic fails the whole evaluation.
        for (int i = 0; i < length; i++) {
            JSONObject topic = JsonHelper.INSTANCE.getObjectAt(topicResponseArray, i);
            Intrinsics.checkNotNull(topic);
            String topicId = JsonHelper.INSTANCE.getStringOrNull(topic, "topic_id");
            Intrinsics.checkNotNull(topicId);
            String topicTitle = JsonHelper.INSTANCE.getStringOrNull(topic, "topic_title");
            Intrinsics.checkNotNull(topicTitle);
            String topicMyScore = JsonHelper.INSTANCE.getStringOrNull(topic, "my_score");
            Intrinsics.checkNotNull(topicMyScore);
            String topicOverallScore = JsonHelper.INSTANCE.getStringOrNull(topic, "overall_score");
            Intrinsics.checkNotNull(topicOverallScore);
            String topicSelfScore = JsonHelper.INSTANCE.getStringOrNull(topic, "self_score");
            Intrinsics.checkNotNull(topicSelfScore);
            this.topics.add(new TopicScore(topicId, topicTitle, topicMyScore, topicOverallScore, topicSelfScore));
        }

        this.completedSelfEvaluation = JsonHelper.INSTANCE.getBooleanOr(json, "completed_self_evaluation", false);
        // Looked up but discarded; only the self-evaluation flag is kept.
        JsonHelper.INSTANCE.getBooleanOr(json, "completed_feedback_request", false);
    }
}
