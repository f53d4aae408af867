/*
 * A list of Presentation models built from a JSON array, with a linear lookup by identity and an
 * override that lets the base list class create empty copies of this same type.
 */
package io.aida.plato.models;

import java.util.Iterator;

import app.feed.ComparableArrayList;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PresentationList extends ComparableArrayList<Presentation> {

    @Override
    public ComparableArrayList<Presentation> copyEmpty() {
        PresentationList comparableList = new PresentationList();
        return comparableList;
    }

    /**
     * Scans in list order and returns the first presentation whose identity equals id, or null
     * when none matches; id itself must be non-null.
     */
    public final Presentation findByIdentity(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator<Presentation> it = iterator();
        while (it.hasNext()) {
            Presentation presentation = it.next();
            if (Intrinsics.areEqual(presentation.getIdentity(), id)) {
                return presentation;
            }
        }
        return null;
    }

    public PresentationList(JSONArray presentations) {
        super();
        Intrinsics.checkNotNullParameter(presentations, "presentations");
        int len = presentations.length();
        // Adds one Presentation per array element, in array order. An empty array leaves the list
        // empty, and a null element makes checkNotNull throw.
        if (0 < len) {
            int i = 0;
            do {
                int next = i + 1;
                JSONObject object = JsonHelper.INSTANCE.getObjectAt(presentations, i);
                Intrinsics.checkNotNull(object);
                Presentation presentation = new Presentation(object);
                add(presentation);
                if (next >= len) {
                    break;
                }
                i = next;
            } while (true);
        }
    }

    /**
     * Empty list, used by copyEmpty().
     */
    public PresentationList() {
    }
}
