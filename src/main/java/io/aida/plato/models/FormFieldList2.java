/*
 * An ArrayList of FormField2 built from a JSON array, with read-only queries over it. They answer
 * which fields a worker may see, whether some visible field is tied to a given transition, and
 * whether a field with a given label is attached to a given job stage. Each query scans the list
 * in order and stops at the first match, so an empty list answers false. None of the queries
 * change the list.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import app.json.JsonHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FormFieldList2 extends ArrayList<FormField2> {
    public FormFieldList2() {
    }

    /**
     * Returns a new list holding, in their original order, the fields whose visible_to_worker flag
     * is true; the receiver is left unchanged, and an empty result is still a list.
     */
    public final FormFieldList2 getWorkerVisibleFields() {
        FormFieldList2 fields = new FormFieldList2();

        for (FormField2 field : this) {
            if (field.isVisibleToWorker()) {
                fields.add(field);
            }
        }

        return fields;
    }

    /**
     * True as soon as one field is both worker-visible and linked to the transition by id; a field
     * that is linked but hidden from workers does not count.
     */
    public final boolean hasWorkerVisibleField(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");

        for (FormField2 field : this) {
            if (!field.isVisibleToWorker() || !field.hasTransition(jobTransition))
                continue;

            return true;
        }

        return false;
    }

    /**
     * Mirror of hasWorkerVisibleField using the customer flag, so the two can differ. Example: one
     * linked field with visible_to_customer false and visible_to_worker true makes this false and
     * the worker check true.
     */
    public final boolean hasCustomerVisibleField(StateTransition jobTransition) {
        Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");

        for (FormField2 field : this) {
            if (!field.isVisibleToCustomer() || !field.hasTransition(jobTransition))
                continue;

            return true;
        }

        return false;
    }

    /**
     * Matches the label ignoring case, so "customer name" from the JSON counts here even though
     * FormField2.isCustomerName would reject it; the field must also list the stage's id.
     */
    public final boolean hasCustomerNameField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            String fieldName = field.getName();
            // The name is asserted non-null; a null name would throw here rather than be skipped.
            Intrinsics.checkNotNull(fieldName);
            if (!StringsKt.equals(fieldName, "Customer Name", true)
                    || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    public final boolean hasCustomerEmailField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            String fieldName = field.getName();
            Intrinsics.checkNotNull(fieldName);
            if (!StringsKt.equals(fieldName, "Customer Email", true)
                    || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    public final boolean hasCustomerPhoneField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            String fieldName = field.getName();
            Intrinsics.checkNotNull(fieldName);
            if (!StringsKt.equals(fieldName, "Customer Phone", true)
                    || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    public final boolean hasDescriptionField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            String fieldName = field.getName();
            Intrinsics.checkNotNull(fieldName);
            if (!StringsKt.equals(fieldName, "Description", true)
                    || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    public final boolean hasAmountField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            String fieldName = field.getName();
            Intrinsics.checkNotNull(fieldName);
            if (!StringsKt.equals(fieldName, "Amount", true)
                    || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Does not look at the fields at all: it returns the stage's canAddNotes flag, and throws when
     * that flag is null.
     */
    public final boolean isStateFlagSet(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        Boolean canAddNotes = state.getCanAddNotes();
        Intrinsics.checkNotNull(canAddNotes);
        return canAddNotes;
    }

    /**
     * Unlike its neighbours this uses FormField2.isCustomerSignature, an exact case-sensitive
     * match, so "customer signature" in lower case is not found.
     */
    public final boolean hasCustomerSignatureField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            if (!field.isCustomerSignature() || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    public final boolean hasCustomerLocationField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            String fieldName = field.getName();
            Intrinsics.checkNotNull(fieldName);
            if (!StringsKt.equals(fieldName, "Customer Location", true)
                    || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    public final boolean hasJobTypeField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            String fieldName = field.getName();
            Intrinsics.checkNotNull(fieldName);
            if (!StringsKt.equals(fieldName, "Job Type", true)
                    || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    public final boolean hasScheduledTimeField(JobStage state) {
        Intrinsics.checkNotNullParameter(state, "state");

        for (FormField2 field : this) {
            String fieldName = field.getName();
            Intrinsics.checkNotNull(fieldName);
            if (!StringsKt.equals(fieldName, "Scheduled Time", true)
                    || !field.hasState(state)) {
                continue;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Each array entry must be a JSON object, since a null from getObjectAt makes construction
     * throw. Entries are wrapped in input order, so array index 0 becomes list index 0.
     */
    public FormFieldList2(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");

        // The count check guards the do-while, which would otherwise run once and read index 0 of
        // an empty array.
        int count = post.length();
        if (count > 0) {
            int i = 0;

            do {
                int index = i;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(post, index);
                Intrinsics.checkNotNull(obj);
                add(new FormField2(obj));
                ++i;
            } while (i < count);
        }
    }
}
