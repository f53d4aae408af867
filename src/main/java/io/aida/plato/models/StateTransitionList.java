/*
 * A list of StateTransition, either empty or built from a JSON array of objects in array order. It
 * adds named wrappers around ArrayList's contains, size, index and removal methods.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StateTransitionList extends ArrayList<StateTransition> {
    /**
     * Starts empty, to be filled with add.
     */
    public StateTransitionList() {
    }

    public boolean containsTransition(StateTransition stateTransition) {
        return super.contains(stateTransition);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOfTransition(StateTransition stateTransition) {
        return super.indexOf(stateTransition);
    }

    public int lastIndexOfTransition(StateTransition stateTransition) {
        return super.lastIndexOf(stateTransition);
    }

    public boolean removeTransition(StateTransition stateTransition) {
        return super.remove(stateTransition);
    }

    /**
     * An empty array gives an empty list. A null element, or a transition that lacks a required
     * state id, throws and aborts the whole list.
     */
    public StateTransitionList(JSONArray post) {
        super();
        int length = post.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, i);
            Intrinsics.checkNotNull(item);
            this.add(new StateTransition(item));
        }
    }
}
