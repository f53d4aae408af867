// Stand-in for com.hosopy:actioncable-client-java (not served by any registry): only the members this app calls.
package com.hosopy.actioncable;

import com.google.gson.JsonObject;

/** A channel name with its params; its JSON text is the subscription's identifier. */
public class Channel {
    private final JsonObject params = new JsonObject();

    public Channel(String channel) {
        params.addProperty("channel", channel);
    }

    public void addParam(String key, String value) {
        params.addProperty(key, value);
    }

    public String toIdentifier() {
        return params.toString();
    }
}
