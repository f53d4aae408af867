/*
 * Wraps one event JSON object. Its text goes to the JsonModel base, title is required and served
 * through Titled, and max_rsvps is kept as an int.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.Json;
import org.json.JSONObject;

public final class Event3 extends JsonModel implements Titled {
    private final String title;
    private final int maxRsvps;

    public Event3(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json,"json");
        title = Json.INSTANCE.getStringOrNull(json,"title");
        Intrinsics.checkNotNull(title);
        Json.INSTANCE.getStringOrNull(json,"image_url");
        // -1 is the value when max_rsvps is absent, so callers can tell that case from an explicit
        // 0 unless the JSON itself sends -1.
        maxRsvps = Json.INSTANCE.getIntOr(json,"max_rsvps",-1);
    }

    public final int getMaxRsvps() {
        return maxRsvps;
    }

    @Override
    public java.lang.String getTitle(){
        return this.title;
    }


}
