/*
 * Holds one job incentive: the required field id it applies to and a numeric value that defaults
 * to 0.0. The source object is also kept in a field.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class JobIncentive extends JsonModel {
    private final String jobIncentiveFieldId;
    private final double value;
    private final JSONObject json;

    public final String getJobIncentiveFieldId() {
        return jobIncentiveFieldId;
    }

    public final double getValue() {
        return value;
    }

    public JobIncentive(JSONObject json) {
        super(json.toString());
        this.json = json;
        // A missing user object throws NullPointerException here, even though no user is retained.
        JSONObject user = JsonHelper.INSTANCE.getObjectOrNull(json, "user");
        Intrinsics.checkNotNull(user);
        // The user is parsed but not kept
        new User2(user);
        // Also required, so a null id fails construction.
        String jobIncentiveFieldId = JsonHelper.INSTANCE.getStringOrNull(json, "job_incentive_field_id");
        Intrinsics.checkNotNull(jobIncentiveFieldId);
        this.jobIncentiveFieldId = jobIncentiveFieldId;
        this.value = JsonHelper.INSTANCE.getDoubleOr(json, "value", 0.0);
    }
}
