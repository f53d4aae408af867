/*
 * Holds an id and a title read from a JSON object. The id is required, and construction throws
 * when it is missing, while a missing title becomes "".
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONObject;

public final class IdentifiedTitle extends JsonModel {
    private final String id;
    private final String title;

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public IdentifiedTitle(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");

        String id = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(id);
        this.id = id;

        this.title = JsonHelper.INSTANCE.getStringOr(jsonObject, "title", "");
    }
}
