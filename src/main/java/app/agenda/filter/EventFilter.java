package app.agenda.filter;

import io.aida.plato.models.EventList;
import io.aida.plato.models.SelectedLocations;

import kotlin.jvm.internal.Intrinsics;

/**
 * Selections posted to the calendar. Both are non-null, and an empty list means no filter of that
 * kind.
 */
public final class EventFilter {
    private final EventList categories;
    private final SelectedLocations locations;

    public EventFilter(EventList categories, SelectedLocations locations) {
        Intrinsics.checkNotNullParameter(categories, "categories");
        Intrinsics.checkNotNullParameter(locations, "locations");
        this.categories = categories;
        this.locations = locations;
    }

    public final EventList getCategories() {
        return this.categories;
    }

    public final SelectedLocations getLocations() {
        return this.locations;
    }
}
