/*
 * Holds a session feedback entry from JSON: a required rating kept as text, optional free text,
 * and a required session id that also serves as the display text.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class Feedback extends TimestampedModel {
    private final String feedback;
    private final String rating;
    private final String sessionId;

    public Feedback(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullExpressionValue(jsonObject.toString(), "jsonObject.toString()");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "rating");
        // A missing rating or session_id throws during construction.
        Intrinsics.checkNotNull(stringOrNull);
        this.rating = stringOrNull;
        this.feedback = jsonHelper.getStringOrNull(jsonObject, "feedback");
        String stringOrNull2 = jsonHelper.getStringOrNull(jsonObject, "session_id");
        Intrinsics.checkNotNull(stringOrNull2);
        this.sessionId = stringOrNull2;
    }

    @Override
    public String getDisplayText() {
        return this.sessionId;
    }

    public final String getFeedbackText() {
        return this.feedback;
    }

    /**
     * Parses the stored rating on each call: "4.5" gives 4.5, and a non-numeric rating throws
     * NumberFormatException.
     */
    public final double getRatingValue() {
        return Double.parseDouble(this.rating);
    }
}
