/*
 * Wraps a spin-wheel JSON object by passing its text to JsonModel. The constructor reads the
 * identity, image URLs, segment count, registration position and leads flag, with defaults of 0
 * and true, but stores none of them itself.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

import org.json.JSONObject;

public final class SpinWheel extends JsonModel {
    public SpinWheel(final JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        final JsonHelper instance = JsonHelper.INSTANCE;
        instance.getStringOrNull(jsonObject, "identity");
        instance.getStringOrNull(jsonObject, "wheel_image_url");
        instance.getStringOrNull(jsonObject, "arrow_image_url");
        instance.getIntOr(jsonObject, "number_of_segments", 0);
        instance.getIntOr(jsonObject, "registration_position", 0);
        instance.getBooleanOr(jsonObject, "leads_enabled", true);
    }
}
