/*
 * Parses a game record: an id and join code that fall back to empty strings, a required creator
 * object turned into a User2, and player and turn counts that default to 4 and 1. Construction
 * throws if "creator" yields no object, because checkNotNull rejects null before User2 is built.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class Game extends JsonModel {

    @NotNull
    private final String gameId;

    @NotNull
    private final String code;

    @NotNull
    private final User2 creator;
    private final int numberOfPlayers;
    private final int numberOfTurns;

    public Game(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;
        String str = "";
        this.gameId = helper.getStringOr(jsonObject, "id", str);
        this.code = helper.getStringOr(jsonObject, "code", str);
        // The creator is a nested object. Building User2 from it also requires that nested object
        // to carry its own "id".
        JSONObject creatorObject = helper.getObjectOrNull(jsonObject, "creator");
        Intrinsics.checkNotNull(creatorObject);
        this.creator = new User2(creatorObject);
        int defaultPlayers = 4;
        // A game without "number_of_players" is treated as a four-player game.
        this.numberOfPlayers = helper.getIntOr(jsonObject, "number_of_players", defaultPlayers);
        // A missing "number_of_turns" gives a single turn.
        this.numberOfTurns = helper.getIntOr(jsonObject, "number_of_turns", 1);
        helper.getIntOr(jsonObject, "time_per_turn", 120);
        helper.getIntOr(jsonObject, "status", 0);
    }

    @NotNull
    public final String getId() {
        return this.gameId;
    }

    @NotNull
    public final String getCode() {
        return this.code;
    }

    @NotNull
    public final User2 getCreator() {
        return this.creator;
    }

    public final int getNumberOfPlayers() {
        return this.numberOfPlayers;
    }

    public final int getNumberOfTurns() {
        return this.numberOfTurns;
    }
}
