/*
 * Pairs a required feedback provider, parsed into UserItem2, with a score string that defaults to
 * "NA".
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class FeedbackScore extends JsonModel {
    private final UserItem2 provider;
    private final String score;

    public final UserItem2 getFeedbackProvider() {
        return this.provider;
    }

    public final String getScore() {
        return this.score;
    }

    public FeedbackScore(JSONObject json) {
        super(json.toString());
        // A missing feedback_provider object throws NullPointerException at checkNotNull, before
        // the score is read.
        JSONObject providerJson = JsonHelper.INSTANCE.getObjectOrNull(json, "feedback_provider");
        Intrinsics.checkNotNull(providerJson);
        this.provider = new UserItem2(providerJson);
        this.score = JsonHelper.INSTANCE.getStringOr(json, "score", "NA");
    }
}
