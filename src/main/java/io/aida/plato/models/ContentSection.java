package io.aida.plato.models;

import app.json.Json;
import org.json.JSONObject;

public final class ContentSection extends RankedModel<ContentSection> {
    private final String title;
    private final String content;
    private final int position;

    public final String getContent() {
        return this.content;
    }

    @Override
    public int getRank() {
        return this.position;
    }

    public final String getTitle() {
        return this.title;
    }

    public ContentSection(JSONObject json) {
        super(json.toString());
        this.title = Json.INSTANCE.getStringOrNull(json, "title");
        this.content = Json.INSTANCE.getStringOrNull(json, "content");
        // A missing "position" ranks as 0, so it ties with an explicit 0 when sorted.
        this.position = Json.INSTANCE.getIntOr(json, "position", 0);
    }
}
