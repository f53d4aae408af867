package io.aida.plato.models;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * A user's "targets_and_achievements" object, kept as its JSON text.
 */
public final class TargetsAndAchievementsHolder extends JsonModel {
    public TargetsAndAchievementsHolder(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
    }
}
