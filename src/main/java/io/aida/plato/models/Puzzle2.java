/*
 * Wraps a JSON puzzle record and returns its puzzle_id as the display text for TimestampedModel.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Puzzle2 extends TimestampedModel {
    private final String puzzleId;

    public Puzzle2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        puzzleId = JsonHelper.INSTANCE.getStringOrNull(json, "puzzle_id");
        // A missing puzzle_id throws here, so getDisplayText never returns null.
        Intrinsics.checkNotNull(puzzleId);
        JsonHelper.INSTANCE.getIntOr(json, "moves", -1);
    }

    @Override
    public String getDisplayText() {
        return puzzleId;
    }
}
