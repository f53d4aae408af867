/*
 * Notification3 reads a notification's required id, its expiry and creation times as
 * ZonedDateTime, and its message and action text from one JSON object.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.ZonedDateTime;

import org.json.JSONObject;

public final class Notification3 extends BaseModel {
    private final String action;
    private final ZonedDateTime createdAt;
    private final ZonedDateTime expiry;
    private final String id;
    private final String message;

    public Notification3(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // A missing id makes checkNotNull throw, so no notification is built without an id.
        String stringOrNull = jsonHelper.getStringOrNull(json, "id");
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
        this.expiry = jsonHelper.getLocalDateTime(json, "expiry");
        this.createdAt = jsonHelper.getLocalDateTime(json, "created_at");
        // message and action fall back to "" when absent, so callers get text rather than null for
        // missing keys.
        this.message = jsonHelper.getStringOr(json, "message", "");
        this.action = jsonHelper.getStringOr(json, "action", "");
    }

    public final String getAction() {
        return this.action;
    }

    public final ZonedDateTime getCreatedAt() {
        return this.createdAt;
    }

    public final ZonedDateTime getExpiry() {
        return this.expiry;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getId() {
        return this.id;
    }
}
