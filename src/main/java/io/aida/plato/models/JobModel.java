/*
 * Parses a job configuration object into typed lists of states, extra fields, field groups,
 * default fields, categories, reports and target fields. Each list is empty when its key is
 * missing. The query methods filter these lists for a given StateTransition: groups by
 * hasTransition or hasTransitionAlt, and extra and default fields by customer or worker visibility
 * combined with hasTransition. Each query builds a new list on every call, so callers may change
 * the result freely.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class JobModel extends JsonModel {
  private final boolean isWorker;
  private final io.aida.plato.models.TransitionList2 jobStates;
  private final io.aida.plato.models.JobList2 additionalJobFields;
  private final io.aida.plato.models.JobList additionalJobFieldGroups;
  private final io.aida.plato.models.FormFieldList2 defaultJobFields;
  private final io.aida.plato.models.GroupList jobCategories;
  private final io.aida.plato.models.CommentList2 belviVex;
  private final io.aida.plato.models.FieldProgressList jobTargetFields;

  public final io.aida.plato.models.JobList getAdditionalJobFieldGroups() {
    return additionalJobFieldGroups;
  }

  /**
   * Keeps, in stored order, the groups whose hasTransition accepts the transition; an empty result
   * means no group applies.
   */
  public final io.aida.plato.models.JobList getGroupsVisibleFor(io.aida.plato.models.StateTransition jobTransition) {
    Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
    io.aida.plato.models.JobList result = new io.aida.plato.models.JobList();

    for (JobField2 it : additionalJobFieldGroups) {
      if (it.hasTransition(jobTransition)) {
        result.add(it);
      }
    }

    return result;
  }

  /**
   * Works like getGroupsVisibleFor but tests hasTransitionAlt, so the two lists can differ for the
   * same transition.
   */
  public final io.aida.plato.models.JobList getGroupsEditableFor(io.aida.plato.models.StateTransition jobTransition) {
    Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
    io.aida.plato.models.JobList result = new io.aida.plato.models.JobList();

    for (JobField2 it : additionalJobFieldGroups) {
      if (it.hasTransitionAlt(jobTransition)) {
        result.add(it);
      }
    }

    return result;
  }

  public final io.aida.plato.models.JobList2 getAdditionalJobFields() {
    return additionalJobFields;
  }

  /**
   * Selects the extra fields that are visible to the customer and carry the transition;
   * getOptionalFieldsFor is the worker-visible counterpart.
   */
  public final io.aida.plato.models.JobList2 getMandatoryFieldsFor(io.aida.plato.models.StateTransition jobTransition) {
    Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");

    io.aida.plato.models.JobList2 result = new io.aida.plato.models.JobList2();

    for (io.aida.plato.models.JobField it : additionalJobFields) {
      if (it.isVisibleToCustomer() && it.hasJobTransition(jobTransition)) {
        result.add(it);
      }
    }

    return result;
  }

  /**
   * Uses the same filter as getMandatoryFieldsFor with worker visibility in place of customer
   * visibility, so a field visible to both appears in both lists.
   */
  public final io.aida.plato.models.JobList2 getOptionalFieldsFor(io.aida.plato.models.StateTransition jobTransition) {
    Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");

    io.aida.plato.models.JobList2 result = new io.aida.plato.models.JobList2();

    for (io.aida.plato.models.JobField it : additionalJobFields) {
      if (it.isVisibleToWorker() && it.hasJobTransition(jobTransition)) {
        result.add(it);
      }
    }

    return result;
  }

  /**
   * Every list is built from getArrayOrEmpty, so a missing key gives an empty list rather than
   * null, and the filters need no null checks.
   */
  public JobModel(org.json.JSONObject json) {
    super(json.toString());
    Intrinsics.checkNotNullParameter(json, "json");
    JsonHelper localJsonHelper = JsonHelper.INSTANCE;
    jobStates = new io.aida.plato.models.TransitionList2(localJsonHelper.getArrayOrEmpty(json, "job_states"));
    additionalJobFields = new io.aida.plato.models.JobList2(localJsonHelper.getArrayOrEmpty(json, "additional_job_fields"));
    additionalJobFieldGroups = new io.aida.plato.models.JobList(localJsonHelper.getArrayOrEmpty(json, "additional_job_field_groups"));
    defaultJobFields = new io.aida.plato.models.FormFieldList2(localJsonHelper.getArrayOrEmpty(json, "default_job_fields"));
    jobCategories = new io.aida.plato.models.GroupList(localJsonHelper.getArrayOrEmpty(json, "job_categories"));
    new io.aida.plato.models.FormFieldList(localJsonHelper.getArrayOrEmpty(json, "workforce_stores"));
    belviVex = new io.aida.plato.models.CommentList2(localJsonHelper.getArrayOrEmpty(json, "job_reports"));
    jobTargetFields = new io.aida.plato.models.FieldProgressList(localJsonHelper.getArrayOrEmpty(json, "job_target_fields"));
    new io.aida.plato.models.CartItemList(localJsonHelper.getArrayOrEmpty(json, "job_incentive_fields"));
    // A missing is_worker flag means false.
    isWorker = localJsonHelper.getBooleanOr(json, "is_worker", false);
  }

  public final io.aida.plato.models.FormFieldList2 getDefaultJobFields() {
    return defaultJobFields;
  }

  /**
   * Ignores transitions and keeps every default field visible to the customer.
   */
  public final io.aida.plato.models.FormFieldList2 getDefaultFieldsAlwaysShown() {
    io.aida.plato.models.FormFieldList2 result = new io.aida.plato.models.FormFieldList2();
    for (FormField2 it : defaultJobFields) {
      if (it.isVisibleToCustomer()) {
        result.add(it);
      }
    }
    return result;
  }

  /**
   * Narrows getDefaultFieldsAlwaysShown to the fields that also carry the transition.
   */
  public final io.aida.plato.models.FormFieldList2 getDefaultFieldsFor(io.aida.plato.models.StateTransition jobTransition) {
    Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");
    io.aida.plato.models.FormFieldList2 result = new io.aida.plato.models.FormFieldList2();
    for (FormField2 it : defaultJobFields) {
      if (it.isVisibleToCustomer() && it.hasTransition(jobTransition)) {
        result.add(it);
      }
    }

    return result;
  }

  /**
   * Worker counterpart of getDefaultFieldsAlwaysShown, which also ignores transitions.
   */
  public final io.aida.plato.models.FormFieldList2 getDefaultOptionalFields() {
    io.aida.plato.models.FormFieldList2 result = new io.aida.plato.models.FormFieldList2();

    for (FormField2 it : defaultJobFields) {
      if (it.isVisibleToWorker()) {
        result.add(it);
      }
    }

    return result;
  }

  public final io.aida.plato.models.FormFieldList2 getDefaultOptionalFieldsFor(io.aida.plato.models.StateTransition jobTransition) {
    Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");

    io.aida.plato.models.FormFieldList2 result = new io.aida.plato.models.FormFieldList2();

    for (FormField2 it : defaultJobFields) {
      if (it.isVisibleToWorker() && it.hasTransition(jobTransition)) {
        result.add(it);
      }
    }

    return result;
  }

  /** The options a customer-signature field of the job form offers (additional_job_field_options: id, title). */
  public final io.aida.plato.models.GroupList getAdditionalJobFieldOptions() {
    // Re-parses this model's string form and builds a new list on each call, so every call costs a
    // parse and returns a separate list.
    return new io.aida.plato.models.GroupList(JsonHelper.INSTANCE.getArrayOrEmpty(JsonHelper.INSTANCE.parseObject(toString()), "additional_job_field_options"));
  }

  public final io.aida.plato.models.GroupList getJobCategories() {
    return jobCategories;
  }

  public final io.aida.plato.models.CommentList2 getBelviVex() {
    return belviVex;
  }

  public final io.aida.plato.models.TransitionList2 getJobStates() {
    return jobStates;
  }

  public final io.aida.plato.models.FieldProgressList getJobTargetFields() {
    return jobTargetFields;
  }

  /**
   * Tests groups through getGroupsVisibleFor, not individual fields; it is true when at least one
   * group passes hasTransition.
   */
  public final boolean hasFieldsFor(io.aida.plato.models.StateTransition jobTransition) {
    Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");

    return getGroupsVisibleFor(jobTransition).size() > 0;
  }

  /**
   * True when at least one group passes hasTransitionAlt, found by building getGroupsEditableFor.
   */
  public final boolean hasGroupsFor(io.aida.plato.models.StateTransition jobTransition) {
    Intrinsics.checkNotNullParameter(jobTransition, "jobTransition");

    return getGroupsEditableFor(jobTransition).size() > 0;
  }

  public final boolean isWorkerJob() {
    return isWorker;
  }
}
