/*
 * One vote in a poll, parsed from JSON as the chosen option id and the poll's identity string;
 * both keys are required.
 */
package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class PollVote extends TimestampedModel {
  private final String pollIdentity;
  
  private final String pollOptionId;
  
  /**
   * A missing "poll_option_id" or "poll_identity" key fails its null check.
   */
  public PollVote(JSONObject json) {
    super(json.toString());
    Intrinsics.checkNotNullParameter(json, "json");
    String str = json.toString();
    Intrinsics.checkNotNullExpressionValue(str, "json.toString()");
    Json jsonHelper = Json.INSTANCE;
    str = jsonHelper.getString(json, "poll_option_id");
    Intrinsics.checkNotNull(str);
    this.pollOptionId = str;
    str = jsonHelper.getString(json, "poll_identity");
    Intrinsics.checkNotNull(str);
    this.pollIdentity = str;
  }
  
  /**
   * The poll identity, not the chosen option, is used as the display text.
   */
  @Override
  public String getDisplayText() {
    return this.pollIdentity;
  }
  
  public final String getPollOptionId() {
    return this.pollOptionId;
  }
}
