/*
 * Immutable event holding the selected tracks and locations. SessionFilterFragment posts it on the
 * default EventBus when Apply is tapped. The constructor rejects null for either list.
 */
package app.agenda;

import io.aida.plato.models.LocationList5;
import io.aida.plato.models.ModelList;

import kotlin.jvm.internal.Intrinsics;

public final class TracksAndLocations {

    private final ModelList tracks;
    private final LocationList5 locations;

    public TracksAndLocations(ModelList tracks, LocationList5 locations) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        Intrinsics.checkNotNullParameter(locations, "locations");
        this.tracks = tracks;
        this.locations = locations;
    }

    public final LocationList5 getLocations() {
        return locations;
    }

    public final ModelList getTracks() {
        return tracks;
    }

}
