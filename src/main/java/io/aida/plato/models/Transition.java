package io.aida.plato.models;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Transition extends JsonModel {
    private final Audience fromGroup ;
    private final Audience toGroup;
    private final AdditionalFieldName comparison;

    public Transition(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Json.INSTANCE.getStringOrNull(jsonObject, "id");
        Json.INSTANCE.getStringOrNull(jsonObject, "name");
        // comparison stays null when the key is absent.
        this.comparison = Json.INSTANCE.getObjectOrNull(jsonObject, "comparison")==null?null:new AdditionalFieldName( Json.INSTANCE.getObjectOrNull(jsonObject, "comparison"));
        // Missing group objects become an Audience built from an empty object, so getFromGroup and
        // getToGroup never return null.
        this.fromGroup = new Audience(Json.INSTANCE.getObjectOr(jsonObject, "from_group", new JSONObject()));
        this.toGroup = new Audience(Json.INSTANCE.getObjectOr(jsonObject, "to_group", new JSONObject()));
    }

    public final AdditionalFieldName getComparison() {
        return comparison;
    }

    public final Audience getFromGroup() {
        return fromGroup;
    }

    public final Audience getToGroup() {
        return toGroup;
    }
}
