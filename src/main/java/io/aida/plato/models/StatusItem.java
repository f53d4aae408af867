/*
 * Holds an id string and an integer status parsed from JSON. Both are required, and the
 * constructor throws if either is missing, so the getters always return parsed values.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

import org.json.JSONObject;

public final class StatusItem extends JsonModel {
    private final String id;
    private final int status;

    public StatusItem(final JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        final JsonHelper instance = JsonHelper.INSTANCE;
        final String id = instance.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(id);
        this.id = id;
        final Integer status = instance.getIntOrNull(jsonObject, "status");
        Intrinsics.checkNotNull(status);
        this.status = status;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getId() {
        return this.id;
    }
}
