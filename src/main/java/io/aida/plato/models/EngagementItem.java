/*
 * Wraps one engagement entry, keeps the source JSON object, and exposes type tests plus accessors
 * that each build a typed model from that same object. Callers test the type first, for example
 * isPoll(), then read the matching accessor such as getPollData(). The accessors do not check the
 * type themselves.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public class EngagementItem extends JsonModel {
    private final JSONObject json;
    private final String type;

    /**
     * Each accessor builds a new object on every call, so repeated reads give separate instances.
     */
    public final Assessment getContent() {
        return new Assessment(this.json);
    }

    /**
     * Exact, case-sensitive match, so "poll" matches none of the type tests.
     */
    public final boolean isPoll() {
        return Intrinsics.areEqual(this.type, "Poll");
    }

    public final boolean isPostContest() {
        return Intrinsics.areEqual(this.type, "PostContest");
    }

    public final boolean isPuzzle() {
        return Intrinsics.areEqual(this.type, "Puzzle");
    }

    public final boolean isAssessment() {
        return Intrinsics.areEqual(this.type, "Assessment");
    }

    public final boolean isSurvey() {
        return Intrinsics.areEqual(this.type, "Survey");
    }

    public final Poll getPollData() {
        return new Poll(this.json);
    }

    public final Event getPostContestData() {
        return new Event(this.json);
    }

    public final Puzzle getPuzzleData() {
        return new Puzzle(this.json);
    }

    public final Survey getAssessmentData() {
        return new Survey(this.json);
    }

    /**
     * The type key is required, and a missing one throws NullPointerException at checkNotNull. The
     * id and identity values are looked up but not stored.
     */
    public EngagementItem(JSONObject jsonObject) {
        super(jsonObject.toString());
        this.json = jsonObject;
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "id");
        JsonHelper.INSTANCE.getStringOrNull(jsonObject, "identity");
        String type = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "type");
        Intrinsics.checkNotNull(type);
        this.type = type;
    }
}
