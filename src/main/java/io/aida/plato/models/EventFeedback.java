/*
 * Reads a feedback entry from JSON: a required event id, an optional feedback text and a rating
 * kept as a string, with the whole object also handed to the base model.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class EventFeedback extends IdentifiedModel {
  private final java.lang.String eventId;
  private final java.lang.String feedback;
  private final java.lang.String rating;

  @Override()
  public java.lang.String getDisplayText() {
    return eventId;
  }

  public EventFeedback(org.json.JSONObject jsonObject) {
    super(jsonObject.toString());
    Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
    Intrinsics.checkNotNullExpressionValue(jsonObject.toString(), "jsonObject.toString()");
    JsonHelper localJsonHelper = JsonHelper.INSTANCE;
    // A missing rating becomes "0". It stays a string, so callers must parse it if they need a
    // number.
    rating = localJsonHelper.getStringOr(jsonObject, "rating", "0");
    feedback = localJsonHelper.getStringOrNull(jsonObject, "feedback");
    java.lang.String eventId = localJsonHelper.getStringOrNull(jsonObject, "event_id");
    // A JSON object without event_id throws here.
    Intrinsics.checkNotNull(eventId);
    this.eventId = eventId;
  }

  public final java.lang.String getFeedback() {
    return feedback;
  }

  public final java.lang.String getRating() {
    return rating;
  }
}
