/*
 * Holds one titled content block parsed from JSON and ranks it by its position value, so
 * RankedModel's comparison sorts sections by position.
 */
package io.aida.plato.models;

import json.JsonHelper;
import org.json.JSONObject;

public final class ContentSection extends RankedModel<ContentSection> {
    private final String title;
    private final String content;
    private final int position;

    public final String getContent() {
        return this.content;
    }

    /**
     * A missing position becomes 0, so unpositioned sections sort before any with a positive
     * position.
     */
    @Override
    public int getRank() {
        return this.position;
    }

    public final String getTitle() {
        return this.title;
    }

    public ContentSection(JSONObject json) {
        super(json.toString());
        this.title = JsonHelper.INSTANCE.getStringOrNull(json, "title");
        this.content = JsonHelper.INSTANCE.getStringOrNull(json, "content");
        this.position = JsonHelper.INSTANCE.getIntOr(json, "position", 0);
    }
}
