/*
 * Holds Venue objects parsed from a JSON array in array order. It offers lookup by id and a filter
 * that keeps only venues allowing check-in. The no-argument constructor creates the filter's
 * result list.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LocationList5 extends ArrayList<Venue> {

    public LocationList5() {
        super();
    }

    public LocationList5(final JSONArray locations) {
        super();

        Intrinsics.checkNotNullParameter(locations, "locations");

        for (int i = 0, len = locations.length(); i < len; i++) {
            final JSONObject location = JsonHelper.INSTANCE.getObjectAt(locations, i);
            // A null for any element stops construction with an exception.
            Intrinsics.checkNotNull(location);
            add(new Venue(location));
        }
    }

    public boolean containsLocation(final Venue venue) {
        return super.contains(venue);
    }

    @Nullable
    public final Venue findById(@NotNull String locationId) {
        Intrinsics.checkNotNullParameter(locationId, "id");
        Iterator<Venue > it = this.iterator();

        while (it.hasNext()) {
            Venue loc = it.next();
            if (Intrinsics.areEqual(loc.getId(), locationId)) {
                return loc;
            }
        }

        return null;
    }

    public int indexOfLocation(final Venue venue) {
        return super.indexOf(venue);
    }

    public int lastIndexOfLocation(final Venue venue) {
        return super.lastIndexOf(venue);
    }

    public boolean removeLocation(final Venue venue) {
        return super.remove(venue);
    }

    @NotNull
    public final LocationList5 filterActive() {
        LocationList5 locations = new LocationList5();
        Iterator<Venue> it = this.iterator();

        while (it.hasNext()) {
            Venue venue = it.next();
            if (venue.isCheckinAllowed()) {
                locations.add(venue);
            }
        }

        return locations;
    }

    public int count() {
        return super.size();
    }

}
