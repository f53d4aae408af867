/*
 * JobField2 reads a named group of additional job fields from JSON and answers which of them apply
 * to a state transition or a job stage. The two transition filters walk the fields themselves, one
 * keeping fields visible to the customer and the other fields visible to the worker. The stage
 * filters and the hasTransition checks hand off to the open and closed variants on JobList2.
 */
package io.aida.plato.models;

import java.util.Iterator;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JobField2 extends BaseModel {
    private final JobList2 fields;
    private final String id;
    private final String name;

    public JobField2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // id is required and fails through checkNotNull when missing; name defaults to "".
        String stringOrNull = jsonHelper.getStringOrNull(json, "id");
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
        this.name = jsonHelper.getStringOr(json, "name", "");
        jsonHelper.getIntOr(json, "data_type", 0);
        // A missing "additional_job_fields" array gives an empty JobList2, so the two transition
        // filters then return empty lists.
        JSONArray array = jsonHelper.getArrayOrEmpty(json, "additional_job_fields");
        this.fields = new JobList2(array);
    }

    public final JobList2 getJobsForTransition(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        // Each call builds a fresh JobList2; fields keep their stored order and must pass both the
        // customer-visibility check and the transition check.
        JobList2 result = new JobList2();
        Iterator<JobField> it = this.fields.iterator();
        while (it.hasNext()) {
            JobField field = it.next();
            if (field.isVisibleToCustomer() && field.hasJobTransition(jobTransition)) {
                result.add(field);
            }
        }
        return result;
    }

    public final JobList2 getJobsForTransitionAlt(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        JobList2 result = new JobList2();
        Iterator<JobField> it = this.fields.iterator();
        while (it.hasNext()) {
            JobField field = it.next();
            // Same walk as getJobsForTransition, but visibility is checked for the worker.
            if (field.isVisibleToWorker() && field.hasJobTransition(jobTransition)) {
                result.add(field);
            }
        }
        return result;
    }

    public final JobList2 getFieldsForState(JobStage jobState) {
        Intrinsics.checkNotNullParameter(jobState, "jobState");
        return this.fields.filterOpenJobs(jobState);
    }

    public final JobList2 getFieldsForStateAlt(JobStage jobState) {
        Intrinsics.checkNotNullParameter(jobState, "jobState");
        return this.fields.filterClosedJobs(jobState);
    }

    public final String getName() {
        return this.name;
    }

    public final boolean hasTransition(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        return this.fields.hasOpenJobWithTransition(jobTransition);
    }

    public final boolean hasTransitionAlt(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        return this.fields.hasClosedJobWithTransition(jobTransition);
    }

    public final String getId() {
        return this.id;
    }
}
