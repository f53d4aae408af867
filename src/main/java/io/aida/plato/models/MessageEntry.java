/*
 * Wraps one message JSON object by passing its string form to the base model.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class MessageEntry extends JsonModel {
  public MessageEntry(org.json.JSONObject json) {
    super(json.toString());
    Intrinsics.checkNotNullParameter(json, "json");
    JsonHelper localJsonHelper = JsonHelper.INSTANCE;
    localJsonHelper.getEpochDate(json, "time");
    localJsonHelper.getStringOrNull(json, "message");
  }
}
