/*
 * Holds a name and an id read from a JSON object; either is null when its key is absent, so
 * callers must allow for both being null.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONObject;

public final class IdentifiedName extends JsonModel {
    private final String name;
    private final String id;

    public final String getName() {
        return this.name;
    }

    public final String getId() {
        return this.id;
    }

    public IdentifiedName(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");

        this.name = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "name");
        this.id = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
    }
}
