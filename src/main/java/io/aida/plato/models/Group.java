/*
 * Wraps one group JSON object, passing its text to the JsonModel base and keeping the group's id
 * and title.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONObject;

public final class Group extends JsonModel {
    private final String id;
    private final String title;

    public Group(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json,"json");
        id = Json.INSTANCE.getStringOrNull(json,"id");
        // id is required and throws when null. title gets no such check, so getTitle can return
        // null.
        Intrinsics.checkNotNull(id);
        title = Json.INSTANCE.getStringOrNull(json,"title");

        new Audience(Json.INSTANCE.getObjectOr(json,"group", new JSONObject()));
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }


}
