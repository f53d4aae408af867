package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;

/**
 * Keeps only the JSON text given to JsonModel. The time and message are read but not stored.
 */
public final class MessageEntry extends JsonModel {
  public MessageEntry(org.json.JSONObject json) {
    super(json.toString());
    Intrinsics.checkNotNullParameter(json, "json");
    Json localJsonHelper = Json.INSTANCE;
    ((Json)localJsonHelper).getEpochDate(json, "time");
    ((Json)localJsonHelper).getStringOrNull(json, "message");
  }
}
