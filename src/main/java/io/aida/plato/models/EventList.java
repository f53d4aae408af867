/*
 * Builds an ObjectList of Event3 from a JSON array, in array order, or starts empty through the
 * no-argument constructor for callers that add events themselves.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONArray;
import org.json.JSONObject;

public final class EventList extends ObjectList<Event3> {
    public EventList() {

    }

    public EventList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post,"post");
        int len = post.length();
        if (len > 0) {
            int i = 0;
            do {
                int next;
                next = i + 1;
                JSONObject json = Json.INSTANCE.getObjectAt(post,i);
                // A null element result throws here and aborts the whole list.
                Intrinsics.checkNotNull(json);
                add(new Event3(json));
                i = next;
            } while (i < len);
        }

    }
}
