package io.aida.plato.models;

import app.json.JsonHelper;
import org.json.JSONObject;

public final class Event3 extends JsonModel implements Titled {
    private final String title;
    private final int maxRsvps;

    public Event3(JSONObject json) {
        super(json.toString());
        wn.j_2.e(json,"json");
        title = JsonHelper.getStringOrNull(json,"title");
        wn.j_2.c(title);
        JsonHelper.getStringOrNull(json,"image_url");
        // "max_rsvps" defaults to -1 when missing, which keeps an absent limit distinct from an
        // explicit 0.
        maxRsvps = JsonHelper.getIntOr(json,"max_rsvps",-1);
    }

    public final int getMaxRsvps() {
        return maxRsvps;
    }

    @Override
    public java.lang.String getTitle(){
        return this.title;
    }


}
