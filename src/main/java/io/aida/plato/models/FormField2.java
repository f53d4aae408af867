/*
 * Wraps one form-field definition parsed from a JSON object: its label, whether it is mandatory,
 * who may see it, and the job stages and state transitions it is attached to. The label drives
 * most of the class, since the is-checks compare it case-sensitively to fixed labels and
 * getFieldKey and getFieldTypeCode are built on those checks. hasState and hasTransition answer
 * membership by id against lists filled once in the constructor. No field changes after
 * construction.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONObject;

public final class FormField2 extends JsonModel {
    private final boolean mandatory;
    private final String name;
    /**
     * Stages this field is attached to, iterated as JobStage entries by hasState; empty when the
     * JSON lacks "job_states".
     */
    private final TransitionList2 jobStates;
    private final StateTransitionList jobTransitions;
    private final boolean visibleToCustomer;
    private final boolean visibleToWorker;

    /**
     * Each is-check is an exact, case-sensitive match, so "customer signature" in lower case does
     * not count; most name checks in FormFieldList2, by contrast, ignore case.
     */
    public final boolean isCustomerSignature() {
        return Intrinsics.areEqual(name, "Customer Signature");
    }

    public final boolean isCustomerName() {
        return Intrinsics.areEqual(name, "Customer Name");
    }

    public final boolean isCustomerEmail() {
        return Intrinsics.areEqual(name, "Customer Email");
    }

    public final boolean isCustomerPhone() {
        return Intrinsics.areEqual(name, "Customer Phone");
    }

    public final boolean isDescription() {
        return Intrinsics.areEqual(name, "Description");
    }

    public final boolean isAmount() {
        return Intrinsics.areEqual(name, "Amount");
    }

    public final boolean isCustomerLocation() {
        return Intrinsics.areEqual(name, "Customer Location");
    }

    public final boolean isScheduledTime() {
        return Intrinsics.areEqual(name, "Scheduled Time");
    }

    public final boolean isJobType() {
        return Intrinsics.areEqual(name, "Job Type");
    }

    public final boolean isMandatory() {
        return mandatory;
    }

    public final String getName() {
        return name;
    }

    /**
     * Maps a known label to a snake_case key, testing the labels in the order written; any other
     * name, including the "" default, gives "". Example: name "Amount" gives "amount", while name
     * "Notes" gives "".
     */
    public final String getFieldKey() {
        return isCustomerName() ? "customer_name" :
                isCustomerEmail() ? "customer_email" :
                        isCustomerPhone() ? "customer_phone" :
                                isAmount() ? "amount" :
                                        isCustomerLocation() ? "customer_location" :
                                                isJobType() ? "job_type" :
                                                        isDescription() ? "description" :
                                                                isScheduledTime() ? "scheduled_time" :
                                                                        isCustomerSignature() ? "customer_signature" : "";
    }

    /**
     * Only four labels have a nonzero code: "Job Type" 1, "Amount" 4, "Customer Location" 7 and
     * "Scheduled Time" 11; every other name returns 0.
     */
    public final int getFieldTypeCode() {
        return isJobType() ? 1 :
                isAmount() ? 4 :
                    isCustomerLocation() ? 7 :
                        isScheduledTime() ? 11 : 0;
    }

    /**
     * A linear scan that matches on id only, so two stage objects with equal ids count as the
     * same; Intrinsics.areEqual also treats two null ids as equal. Returns false when the field
     * has no stages.
     */
    public final boolean hasState(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");
        for (JobStage jobState : jobStates) {
            if (Intrinsics.areEqual(jobState.getId(), state.getId()))
                return true;
        }

        return false;
    }

    /**
     * The same id-based scan as hasState, but over the transitions; false for a field built
     * without "job_transitions".
     */
    public final boolean hasTransition(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
        for (StateTransition transition : jobTransitions) {
            if (Intrinsics.areEqual(transition.getId(), jobTransition.getId()))
                return true;
        }

        return false;
    }

    public final boolean isVisibleToCustomer() {
        return visibleToCustomer;
    }

    public final boolean isVisibleToWorker() {
        return visibleToWorker;
    }

    /**
     * Defaults when keys are missing: name "", mandatory false, both visibility flags true, and
     * empty stage and transition lists.
     */
    public FormField2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");

        // The id is not kept, but a null result makes construction throw, so every field must come
        // from JSON that carries an "id".
        Intrinsics.checkNotNull(JsonHelper.INSTANCE.getStringOrNull(json, "id"));
        this.name = JsonHelper.INSTANCE.getStringOr(json, "name", "");
        this.mandatory = JsonHelper.INSTANCE.getBooleanOr(json, "mandatory", false);
        this.visibleToWorker = JsonHelper.INSTANCE.getBooleanOr(json, "visible_to_worker", true);
        this.visibleToCustomer = JsonHelper.INSTANCE.getBooleanOr(json, "visible_to_customer", true);
        this.jobTransitions = new StateTransitionList(JsonHelper.INSTANCE.getArrayOrEmpty(json, "job_transitions"));
        this.jobStates = new TransitionList2(JsonHelper.INSTANCE.getArrayOrEmpty(json, "job_states"));
    }
}
