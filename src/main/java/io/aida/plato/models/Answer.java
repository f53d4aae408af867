/*
 * Reads one answer from JSON: the user object is required, the text defaults to an empty string
 * and is_correct defaults to false.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

public final class Answer extends JsonModel {

    @NotNull
    private final User2 user;

    @NotNull
    private final String text;

    private final boolean correct;

    public Answer(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        // The answer is rejected when id is missing, even though the value is not stored.
        Intrinsics.checkNotNull(JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id"));
        JSONObject user = JsonHelper.INSTANCE.getObjectOrNull(jsonObject, "user");
        // A missing user object stops construction before User2 is built.
        Intrinsics.checkNotNull(user);
        this.user = new User2(user);
        this.text = JsonHelper.INSTANCE.getStringOr(jsonObject, "text", "");
        this.correct = JsonHelper.INSTANCE.getBooleanOr(jsonObject, "is_correct", false);
    }

    public final boolean isCorrect() {
        return this.correct;
    }

    @NotNull
    public final String getText() {
        return this.text;
    }

    @NotNull
    public final User2 getUser() {
        return this.user;
    }
}
