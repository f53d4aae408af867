/*
 * Holds Attendee2 entries parsed from a JSON array and offers search filtering, lookup by code and
 * a shallow copy. The new lists built by filterBy and copy share the same Attendee2 objects, so a
 * change to an entry shows in both lists. Object-typed lookups and remove return -1 or false for
 * non-Attendee2 arguments before forwarding to the ArrayList methods.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class LocationList7 extends ArrayList<Attendee2> {
    public LocationList7() {
        super();
    }

    public LocationList7(JSONArray locations) {
        super();
        Intrinsics.checkNotNullParameter(locations, "locations");
        int length = locations.length();
        if (length > 0) {
            int i = 0;
            do {
                int _i = i;
                i = _i + 1;

                // A non-object element makes checkNotNull throw and stops the list from being
                // built.
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(locations, _i);
                Intrinsics.checkNotNull(obj);
                super.add(new Attendee2(obj));
            } while (i < length);
        }
    }

    public boolean containsLocation(Attendee2 obj) {
        return super.contains(obj);
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof Attendee2)) {
            return false;
        }
        return containsLocation((Attendee2) obj);
    }

    /**
     * Keeps, in order, each entry whose matchesSearch accepts s; an empty source list gives an
     * empty result.
     */
    public final LocationList7 filterBy(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        LocationList7 locations = new LocationList7();
        for (Attendee2 l : this) {
            if (l.matchesSearch(s)) {
                locations.add(l);
            }
        }
        return locations;
    }

    /**
     * Returns the first entry whose alternate code list contains id, so when two entries match,
     * the earlier one wins. Returns null when none match, which callers must check.
     */
    public final Attendee2 findById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        for (Attendee2 l : this) {
            if (l.getAlternateCodeList().contains(id)) {
                return l;
            }
        }
        return null;
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfLocation(Attendee2 obj) {
        return super.indexOf(obj);
    }

    public final int indexOf(Object obj) {
        if (!(obj instanceof Attendee2)) {
            return -1;
        }
        return indexOfLocation((Attendee2) obj);
    }

    public int lastIndexOfLocation(Attendee2 obj) {
        return super.lastIndexOf(obj);
    }

    /**
     * Returns a new list with the same entries in the same order. Adding to it or removing from it
     * leaves this list unchanged.
     */
    public final LocationList7 copy() {
        LocationList7 locations = new LocationList7();
        locations.addAll(this);
        return locations;
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Attendee2)) {
            return -1;
        }
        return lastIndexOfLocation((Attendee2) obj);
    }

    public boolean removeLocation(Attendee2 obj) {
        return super.remove(obj);
    }

    public final boolean remove(Object obj) {
        if (!(obj instanceof Attendee2)) {
            return false;
        }
        return removeLocation((Attendee2) obj);
    }

    public final int size() {
        return getCount();
    }
}
