package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Group2 extends JsonModel {
    private final String id ;
    private final String name;

    public Group2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        id = Json.INSTANCE.getStringOrNull(json, "id");
        // id is required and a missing one throws. name falls back to an empty string.
        Intrinsics.checkNotNull(id);
        name = Json.INSTANCE.getStringOr(json, "name", "");
    }

    public final String getName() {
        return name;
    }

    public final String getId() {
        return id;
    }
}
