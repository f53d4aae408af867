/*
 * Holds a start and an end index parsed from JSON, along with an optional user id. Both indexes
 * are required, and the constructor throws if either is missing. The user id falls back to an
 * empty string when "user_id" is absent.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

import org.json.JSONObject;

public final class IndexRange extends JsonModel {
    private final int endIndex;
    private final int startIndex;
    private final String userId;

    public IndexRange(final JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "json");
        final JsonHelper instance = JsonHelper.INSTANCE;
        final Integer endIndex = instance.getIntOrNull(jsonObject, "end_index");
        Intrinsics.checkNotNull(endIndex);
        this.endIndex = endIndex;
        final Integer startIndex = instance.getIntOrNull(jsonObject, "start_index");
        Intrinsics.checkNotNull(startIndex);
        this.startIndex = startIndex;
        this.userId = instance.getStringOr(jsonObject, "user_id", "");
    }

    public final int getEndIndex() {
        return this.endIndex;
    }

    public final int getStartIndex() {
        return this.startIndex;
    }

    public final String getUserId() {
        return this.userId;
    }
}
