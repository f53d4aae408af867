/*
 * Pairs a user with a total score and an id parsed from JSON, and orders scores from highest to
 * lowest.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class UserScore extends JsonModel implements Comparable<UserScore> {

    private final int totalScore;
    private final User2 user;
    private final String id;

    public UserScore(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JSONObject jo1 = JsonHelper.INSTANCE.getObjectOrNull(jsonObject, "user");
        // A missing user object or id stops construction with an exception; total_score falls back
        // to 0.
        Intrinsics.checkNotNull(jo1);
        user = new User2(jo1);
        totalScore = JsonHelper.INSTANCE.getIntOr(jsonObject, "total_score", 0);
        String s = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(s);
        id = s;
    }

    @Override
    public int compareTo(@NotNull UserScore other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Subtracting this score from the other gives descending order: scores 30 and 50 give 50 -
        // 30 = 20, so 30 sorts after 50.
        return other.totalScore - this.totalScore;
    }

    public final int getTotalScore() {
        return totalScore;
    }

    public final String getId() {
        return id;
    }

    public final User2 getUser() {
        return user;
    }
}
