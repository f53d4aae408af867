/*
 * Wraps one JSON object describing a group, keeping its raw text through the JsonModel superclass
 * and reading the "name" and "id" strings once at construction. A missing or null value for either
 * key fails the not-null check there, so both getters always return non-null strings.
 */
package app.feed2;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import io.aida.plato.models.JsonModel;

import org.json.JSONObject;

public final class Group extends JsonModel {
    private final String name;
    private final String id;

    public Group(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper json = JsonHelper.INSTANCE;
        this.name = json.getStringOrNull(jsonObject, "name");
        Intrinsics.checkNotNull(name);
        this.id = json.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(id);
    }

    public final String getName() {
        return name;
    }

    public final String getId() {
        return id;
    }
}
