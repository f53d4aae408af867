/*
 * Immutable event carrying the tracks and locations selected in SessionFilterFragment, posted on
 * the default EventBus when its apply button is tapped.
 */
package app.sessions;

import io.aida.plato.models.LocationList5;
import io.aida.plato.models.ModelList;

public final class TrackLocationFilter {

    private final ModelList tracks;

    private final LocationList5 locations;

    public TrackLocationFilter(ModelList tracks, LocationList5 locations) {
        this.tracks = tracks;
        this.locations = locations;
    }

    public final LocationList5 getLocations() {
        return this.locations;
    }

    public final ModelList getTracks() {
        return this.tracks;
    }
}
