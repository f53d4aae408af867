/*
 * Holds an image URL and a title taken from a JSON object, both null when their keys are absent.
 * Only these two values are stored, and the full JSON text is passed to the JsonModel base.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONObject;

public final class ImageTitleItem extends JsonModel {
    private final String imageUrl;
    private final String title;

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public ImageTitleItem(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");

        JsonHelper.INSTANCE.getStringOrNull(json, "id");
        this.imageUrl = JsonHelper.INSTANCE.getStringOrNull(json, "image_url");
        this.title = JsonHelper.INSTANCE.getStringOrNull(json, "title");
        JsonHelper.INSTANCE.getIntOr(json, "points", 0);
    }
}
