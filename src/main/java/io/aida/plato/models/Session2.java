/*
 * Holds a session id and start time parsed from JSON.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.json.JsonHelper;
import app.json.Json;
import org.threeten.bp.ZonedDateTime;

public final class Session2 extends JsonModel {

    @NotNull
    private final String id;

    @NotNull
    private final ZonedDateTime startedAt;

    public Session2(@NotNull JSONObject json) {
        super(json.toString());
        // A missing id becomes an empty string rather than null.
        this.id = JsonHelper.INSTANCE.getStringOr(json, "id", "");
        // Without started_at the start time is the moment this object was built, not a value from
        // the server.
        this.startedAt = Json.INSTANCE.getLocalDateTimeOr(json, "started_at", ZonedDateTime.now());
    }

    @NotNull
    public final ZonedDateTime getStartedAt() {
        return this.startedAt;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }
}
