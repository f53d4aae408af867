/*
 * Parses a feedback summary JSON object into cycle, rating, topic and completion data. The
 * constructor reads "feedback_cycles" into a FeedbackCycleList and requires a "ratings" object
 * with a "combined" child for the overall scores. It turns each "ratings.topics" entry into a
 * TopicScore and copies the two completion id arrays into string lists. getPendingFeedbackCount
 * ties the cycles to the completed self evaluation ids; the other getters return stored values.
 * Scores stay strings throughout, so a missing score can be reported as "NA".
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;
import app.json.Json;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeedbackSummary extends JsonModel {
    /**
     * Read through Json.getArrayOrEmpty, so an absent "feedback_cycles" key gives an empty array
     * rather than an error.
     */
    private final FeedbackCycleList talveTra;
    private final String myScore;
    private final String selfScore;
    private final TopicScoreList topics;
    private final ArrayList<String> completedSelfEvaluations;
    private final ArrayList<String> completedFeedbackRequests;

    public FeedbackSummary(final JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "json");
        this.talveTra = new FeedbackCycleList(Json.INSTANCE.getArrayOrEmpty(jsonObject, "feedback_cycles"));
        final JsonHelper instance = JsonHelper.INSTANCE;
        // Both "ratings" and its "combined" object are mandatory: the not-null checks throw if
        // either is missing. Each score inside them falls back to "NA".
        final JSONObject objectOrNull = instance.getObjectOrNull(jsonObject, "ratings");
        Intrinsics.checkNotNull(objectOrNull);
        final JSONObject objectOrNull2 = instance.getObjectOrNull(objectOrNull, "combined");
        Intrinsics.checkNotNull(objectOrNull2);
        this.myScore = instance.getStringOr(objectOrNull2, "my_score", "NA");
        instance.getStringOr(objectOrNull2, "overall_score", "NA");
        this.selfScore = instance.getStringOr(objectOrNull2, "self_score", "NA");
        // Each topic entry must be an object holding all five string fields. A missing field
        // throws and aborts the whole summary. An empty or absent array skips the loop because of
        // the n > 0 guard, leaving topics empty.
        final JSONArray arrayOrEmpty = instance.getArrayOrEmpty(objectOrNull, "topics");
        final int n = arrayOrEmpty.length();
        this.topics = new TopicScoreList();
        if (n > 0) {
            int i = 0;
            do {
                final int next = i + 1;
                final JsonHelper instance2 = JsonHelper.INSTANCE;
                final JSONObject objectAt = instance2.getObjectAt(arrayOrEmpty, i);
                Intrinsics.checkNotNull(objectAt);
                final String stringOrNull = instance2.getStringOrNull(objectAt, "topic_id");
                Intrinsics.checkNotNull(stringOrNull);
                final String stringOrNull2 = instance2.getStringOrNull(objectAt, "topic_title");
                Intrinsics.checkNotNull(stringOrNull2);
                final String stringOrNull3 = instance2.getStringOrNull(objectAt, "my_score");
                Intrinsics.checkNotNull(stringOrNull3);
                final String stringOrNull4 = instance2.getStringOrNull(objectAt, "overall_score");
                Intrinsics.checkNotNull(stringOrNull4);
                final String stringOrNull5 = instance2.getStringOrNull(objectAt, "self_score");
                Intrinsics.checkNotNull(stringOrNull5);
                this.topics.add(new TopicScore(stringOrNull, stringOrNull2, stringOrNull3, stringOrNull4, stringOrNull5));
                if (next >= n) {
                    break;
                }
                i = next;
            } while (true);
        }
        // Completion ids are copied in array order, and duplicates are kept. Any element for which
        // getStringAt returns null fails the not-null check.
        final JSONArray arrayOrEmpty2 = JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "completed_self_evaluations");
        final int n3 = arrayOrEmpty2.length();
        this.completedSelfEvaluations = new ArrayList<String>();
        if (n3 > 0) {
            int j = 0;
            do {
                final int next = j + 1;
                final ArrayList<String> completedSelfEvaluations = this.completedSelfEvaluations;
                final String stringAt = JsonHelper.INSTANCE.getStringAt(arrayOrEmpty2, j);
                Intrinsics.checkNotNull(stringAt);
                completedSelfEvaluations.add(stringAt);
                if (next >= n3) {
                    break;
                }
                j = next;
            } while (true);
        }
        final JSONArray arrayOrEmpty3 = JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "completed_feedback_requests");
        final int n5 = arrayOrEmpty3.length();
        this.completedFeedbackRequests = new ArrayList<String>();
        if (n5 > 0) {
            int k = 0;
            do {
                final int next = k + 1;
                final ArrayList<String> completedFeedbackRequests = this.completedFeedbackRequests;
                final String stringAt2 = JsonHelper.INSTANCE.getStringAt(arrayOrEmpty3, k);
                Intrinsics.checkNotNull(stringAt2);
                completedFeedbackRequests.add(stringAt2);
                if (next >= n5) {
                    break;
                }
                k = next;
            } while (true);
        }
    }

    public final ArrayList<String> getCompletedSelfEvaluations() {
        return this.completedSelfEvaluations;
    }

    /**
     * Returns the cycle count as text, for example "3" for three cycles.
     */
    public final String getFeedbackCycleCount() {
        return String.valueOf(this.talveTra.size());
    }

    public final String getMyScore() {
        return this.myScore;
    }

    // Counts the feedback cycles whose self evaluation has not been completed yet.
    public final String getPendingFeedbackCount() {
        final FeedbackCycleList talveTra = this.talveTra;
        final ArrayList<Session3> list = new ArrayList<Session3>();
        final Iterator iterator = talveTra.iterator();
        while (iterator.hasNext()) {
            final Session3 session3 = (Session3) iterator.next();
            // Example: cycles with ids a, b and c and completed self evaluations [b] leave a and
            // c, so the result is "2". Completion ids that match no cycle do not lower the count.
            if (!this.getCompletedSelfEvaluations().contains(session3.getId())) {
                list.add(session3);
            }
        }
        return String.valueOf(list.size());
    }

    public final String getSelfScore() {
        return this.selfScore;
    }

    public final TopicScoreList getTopics() {
        return this.topics;
    }
}
