/*
 * Builds a list of Session3 feedback cycles from a JSON array, one per element in array order; the
 * no-argument constructor starts empty.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import app.json.Json;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feedback cycles (Session3) of a "feedback_cycles" JSON array, in array order.
 */
public final class FeedbackCycleList extends ArrayList<Session3> {
    public FeedbackCycleList() {
    }

    public FeedbackCycleList(JSONArray cycles) {
        Intrinsics.checkNotNullParameter(cycles, "cycles");
        for (int i = 0; i < cycles.length(); i++) {
            JSONObject cycle = Json.INSTANCE.getObjectAt(cycles, i);
            // A null from getObjectAt throws here, so construction fails rather than skipping that
            // element.
            Intrinsics.checkNotNull(cycle);
            add(new Session3(cycle));
        }
    }
}
