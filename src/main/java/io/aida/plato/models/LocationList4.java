/*
 * Parses a JSON array into Video2 objects in array order and adds count, contains, index and
 * remove helpers that pass through to ArrayList. There is no empty constructor, so every instance
 * starts from JSON.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationList4 extends ArrayList<Video2> {
    public LocationList4(JSONArray locations) {
        Intrinsics.checkNotNullParameter(locations, "locations");
        int count = locations.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(locations, i);
                // A null from getObjectAt throws here, failing the whole constructor.
                Intrinsics.checkNotNull(json);
                Video2 location = new Video2(json);
                add(location);
            }
        }
    }
    public boolean containsLocation(Video2 element) {
        return super.contains(element);
    }
    public int count() {
        return super.size();
    }
    public int indexOfLocation(Video2 element) {
        return super.indexOf(element);
    }
    public int lastIndexOfLocation(Video2 element) {
        return super.lastIndexOf(element);
    }
    /**
     * Removes only the first equal element; false means nothing was removed.
     */
    public boolean removeLocation(Video2 element) {
        return super.remove(element);
    }
}
