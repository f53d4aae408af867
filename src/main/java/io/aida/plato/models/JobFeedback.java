/*
 * Reads a feedback record tied to a job and keeps only its 'job_id', which is required and is
 * returned as the display text.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class JobFeedback extends TimestampedModel {

    private final String jobId;

    public JobFeedback(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullExpressionValue(jsonObject.toString(), "jsonObject.toString()");
        JsonHelper helper = JsonHelper.INSTANCE;
        helper.getStringOrNull(jsonObject, "rating");
        helper.getStringOrNull(jsonObject, "feedback");
        String presentationIdString = helper.getStringOrNull(jsonObject, "job_id");
        // Throws when 'job_id' is missing, so getDisplayText never returns null.
        Intrinsics.checkNotNull(presentationIdString);
        jobId = presentationIdString;
    }

    @Override
    public String getDisplayText() {
        return jobId;
    }
}
