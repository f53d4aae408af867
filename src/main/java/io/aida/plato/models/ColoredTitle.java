/*
 * Holds a title and a color string read from a JSON object; either one is null when its key is
 * absent, and the color's format is not checked.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ColoredTitle extends JsonModel {

    private final String title;
    private final String color;

    public ColoredTitle(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;
        title = helper.getStringOrNull(jsonObject, "title");
        helper.getStringOrNull(jsonObject, "id");
        color = helper.getStringOrNull(jsonObject, "color");
    }


    public final String getColor() {
        return color;
    }

    public final String getTitle() {
        return title;
    }
}
