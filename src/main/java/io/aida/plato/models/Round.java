/*
 * Reads a round from JSON: a required id and drawer object, a time from JsonHelper's epoch reader,
 * a word, and the status, position and total_rounds integers. Each value is exposed through a
 * getter. All fields are final, so a Round never changes after construction.
 */
package io.aida.plato.models;

import java.util.Date;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Round extends JsonModel {
    private final String id;
    private final User2 drawer ;
    private final Date time ;
    private final int position ;
    private final int status ;
    private final int totalRounds ;
    private final String word;

    public Round(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        this.id = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        // A missing id throws here, so getId never returns null.
        Intrinsics.checkNotNull(this.id);
        JSONObject drawerJson = JsonHelper.INSTANCE.getObjectOrNull(jsonObject, "drawer");
        // The drawer object is required; a missing one throws before User2 is built.
        Intrinsics.checkNotNull(drawerJson);
        this.drawer = new User2(drawerJson);
        this.time = JsonHelper.INSTANCE.getEpochDate(jsonObject, "time");
        // A missing word becomes an empty string.
        this.word = JsonHelper.INSTANCE.getStringOr(jsonObject, "word", "");
        // status, position and total_rounds each default to 0 when absent, so a round lacking all
        // of them reads as position 0 of 0.
        this.status = JsonHelper.INSTANCE.getIntOr(jsonObject, "status", 0);
        this.position = JsonHelper.INSTANCE.getIntOr(jsonObject, "position", 0);
        this.totalRounds = JsonHelper.INSTANCE.getIntOr(jsonObject, "total_rounds", 0);
    }

    public final User2 getDrawer() {
        return drawer;
    }

    public final Date getTime() {
        return time;
    }

    public final int getPosition() {
        return position;
    }

    public final int getStatus() {
        return status;
    }

    public final int getTotalRounds() {
        return totalRounds;
    }

    public final String getWord() {
        return word;
    }

    public final String getId() {
        return id;
    }
}
