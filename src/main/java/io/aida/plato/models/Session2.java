package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.json.JsonHelper;
import time.DateTime;

public final class Session2 extends JsonModel {

    @NotNull
    private final String id;

    @NotNull
    private final DateTime startedAt;

    public Session2(@NotNull JSONObject json) {
        super(json.toString());
        // A missing id becomes an empty string instead of failing.
        this.id = JsonHelper.INSTANCE.getStringOr(json, "id", "");
        // A missing started_at falls back to the moment of parsing, so the same JSON parsed twice
        // can yield different start times.
        this.startedAt = JsonHelper.INSTANCE.getLocalDateTimeOr(json, "started_at", DateTime.now());
    }

    @NotNull
    public final DateTime getStartedAt() {
        return this.startedAt;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }
}
