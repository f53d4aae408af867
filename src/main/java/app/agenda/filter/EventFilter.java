/*
 * Carries the chosen event categories and locations to EventCalendarFragment.onEvent(EventFilter),
 * which stores both lists and applies them to the event list.
 */
package app.agenda.filter;

import io.aida.plato.models.EventList;
import io.aida.plato.models.LocationList5;

import kotlin.jvm.internal.Intrinsics;

public final class EventFilter {
    private final EventList categories;
    private final LocationList5 locations;

    /**
     * A null for either list throws at construction.
     */
    public EventFilter(EventList categories, LocationList5 locations) {
        Intrinsics.checkNotNullParameter(categories, "categories");
        Intrinsics.checkNotNullParameter(locations, "locations");
        this.categories = categories;
        this.locations = locations;
    }

    public final EventList getCategories() {
        return this.categories;
    }

    public final LocationList5 getLocations() {
        return this.locations;
    }
}
