/*
 * Holds a group's id and name read from a JSON object. The id must be present, while the name
 * falls back to an empty string.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Group2 extends JsonModel {
    private final String id ;
    private final String name;

    public Group2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        id = JsonHelper.INSTANCE.getStringOrNull(json, "id");
        // A missing or null id makes construction throw here, so getId never returns null.
        Intrinsics.checkNotNull(id);
        name = JsonHelper.INSTANCE.getStringOr(json, "name", "");
    }

    public final String getName() {
        return name;
    }

    public final String getId() {
        return id;
    }
}
