/*
 * Reads a media entry from JSON. Text, photo and audio are optional strings that stay null when
 * absent. A required item_id is also returned as the display text. The raw JSON is passed to
 * TimestampedModel.
 */
package io.aida.plato.models;

import java.util.Objects;

import org.json.JSONObject;

import json.JsonHelper;

public final class MediaItem extends TimestampedModel {
    private final String audio;
    private final String itemId;
    private final String photo;
    private final String text;

    public MediaItem(JSONObject jsonObject) {
        super(jsonObject.toString());
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.text = jsonHelper.getStringOrNull(jsonObject, "text");
        jsonHelper.getEpochDate(jsonObject, "time");
        this.photo = jsonHelper.getStringOrNull(jsonObject, "photo");
        this.audio = jsonHelper.getStringOrNull(jsonObject, "audio");
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "item_id");
        // A missing item_id throws NullPointerException, so construction fails instead of
        // producing an entry with no display text; the other getters may return null.
        Objects.requireNonNull(stringOrNull);
        this.itemId = stringOrNull;
    }

    @Override
    public String getDisplayText() {
        return this.itemId;
    }

    public final String getAudio() {
        return this.audio;
    }

    public final String getPhoto() {
        return this.photo;
    }

    public final String getText() {
        return this.text;
    }
}
