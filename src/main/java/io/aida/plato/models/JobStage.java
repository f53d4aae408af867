/*
 * Models one stage of a job workflow parsed from JSON: an id, a title, customer and worker
 * messages, a position, a default flag, a notes flag and the stage's state transitions. The
 * constructor fills all final fields. Position is exposed as the rank, and findCurrentTransition
 * searches the transitions for the one that leads into this stage.
 */
package io.aida.plato.models;

import java.util.Iterator;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class JobStage extends OrderedJsonEntity<JobStage> {
  private final Boolean canAddNotes;
  
  private final String customerMessage;
  
  private final String id;
  
  private final boolean isDefault;
  
  private final int position;
  
  private final StateTransitionList transitions;
  
  private final String title;
  
  private final String workerMessage;
  
  /**
   * The "id" key is required, and its absence fails the null check. Title defaults to "", position
   * to 0 and both flags to false, and a missing "job_transitions" array gives an empty transition
   * list. Both message fields are stored as the helper returns them.
   */
  public JobStage(JSONObject json) {
    super(json.toString());
    Intrinsics.checkNotNullParameter(json, "json");
    String str = json.toString();
    Intrinsics.checkNotNullExpressionValue(str, "json.toString()");
    Json jsonHelper = Json.INSTANCE;
    str = jsonHelper.getString(json, "id");
    Intrinsics.checkNotNull(str);
    this.id = str;
    this.customerMessage = jsonHelper.getString(json, "customer_message");
    this.title = jsonHelper.getStringOr(json, "title", "");
    JSONArray transitionsJson = jsonHelper.getArrayOrEmpty(json, "job_transitions");
    StateTransitionList stateTransitionList = new StateTransitionList(transitionsJson);
    this.transitions = stateTransitionList;
    this.position = jsonHelper.getIntOr(json, "position", 0);
    this.isDefault = jsonHelper.getBooleanOr(json, "is_default", false);
    this.workerMessage = jsonHelper.getString(json, "worker_message");
    this.canAddNotes = jsonHelper.getBooleanOr(json, "can_add_notes", false);
  }
  
  /**
   * Boxed from getBooleanOr, so it is false when "can_add_notes" is missing.
   */
  public final Boolean getCanAddNotes() {
    return this.canAddNotes;
  }
  
  @Override
  public int getRank() {
    return this.position;
  }
  
  public final String getCustomerMessage() {
    return this.customerMessage;
  }
  
  public final StateTransitionList getTransitions() {
    return this.transitions;
  }
  
  /**
   * Scans the transitions in list order and returns the first whose target state id equals this
   * stage's id, e.g. stage "s2" matches a transition to "s2". Returns null when none match,
   * including when the list is empty.
   */
  public final StateTransition findCurrentTransition() {
    Iterator<StateTransition> iterator = this.transitions.iterator();
    while (true) {
      if (iterator.hasNext()) {
        StateTransition stateTransition = iterator.next();
        if (Intrinsics.areEqual(stateTransition.getToStateId(), this.id))
          return stateTransition; 
        continue;
      } 
      return null;
    } 
  }
  
  public final String getId() {
    return this.id;
  }
  
  public final String getTitle() {
    return this.title;
  }
  
  public final String getWorkerMessage() {
    return this.workerMessage;
  }
  
  public final boolean isDefault() {
    return this.isDefault;
  }
}
