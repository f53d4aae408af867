/*
 * Parses a JSON array into Transition objects in array order and adds count, contains, index and
 * remove helpers that pass through to ArrayList. There is no empty constructor.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TransitionList extends ArrayList<Transition> {
    public TransitionList(JSONArray locations) {
        Intrinsics.checkNotNullParameter(locations, "locations");
        int count = locations.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(locations, i);
                // A null element object throws, aborting the whole parse.
                Intrinsics.checkNotNull(json);
                // Each Transition fills in empty audiences for missing groups, so elements without
                // them still load.
                Transition location = new Transition(json);
                add(location);
            }
        }
    }
    public boolean containsTransition(Transition element) {
        return super.contains(element);
    }
    public int count() {
        return super.size();
    }
    public int indexOfTransition(Transition element) {
        return super.indexOf(element);
    }
    public int lastIndexOfTransition(Transition element) {
        return super.lastIndexOf(element);
    }
    /**
     * Removes only the first equal transition; returns false when none matches.
     */
    public boolean removeTransition(Transition element) {
        return super.remove(element);
    }
}
