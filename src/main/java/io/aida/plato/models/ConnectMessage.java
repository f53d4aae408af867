/*
 * Builds a chat message from a JSON object. The raw JSON goes to the JsonModel base, and the text,
 * id, user_id, time and nested user fields are read into final fields behind the Message2 getters.
 * compareTo orders messages by creation time, so sorting puts the oldest message first.
 */
package io.aida.plato.models;

import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

import app.chat.Message2;
import json.JsonHelper;

public final class ConnectMessage extends JsonModel implements Comparable<ConnectMessage>, Message2 {
    public static final Companion Companion = new Companion();

    private static final String TYPE = "ConnectMessage";
    private final String text;
    private final Date createdAt;
    private final String id;
    private final User2 user;
    private final String userId;

    public ConnectMessage(JSONObject json) {
        super(json.toString());

        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Text, id and user_id are each read with an empty-string fallback.
        this.text = jsonHelper.getStringOr(json, "text", "");
        this.createdAt = jsonHelper.getEpochDate(json, "time");
        this.id = jsonHelper.getStringOr(json, "id", "");
        this.userId = jsonHelper.getStringOr(json, "user_id", "");
        // An absent user object is replaced by an empty JSONObject, so a User2 is still
        // constructed.
        this.user = new User2(jsonHelper.getObjectOr(json, "user", new JSONObject()));
    }

    @Override
    public Date getCreatedAt() {
        return this.createdAt;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public User2 getUser() {
        return this.user;
    }

    public final String getUserId() {
        return this.userId;
    }

    @Override
    public int compareTo(ConnectMessage another) {
        // Equal times, including two null times, compare as 0. Otherwise the earlier message sorts
        // first: 10:00 against 10:05 gives -1, and the reverse gives 1.
        if (Objects.equals(this.createdAt, another.createdAt)) {
            return 0;
        }

        return this.createdAt.before(another.createdAt) ? -1 : 1;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
