/*
 * Pairs a Venue with an Android Location, both rejected when null, and exposes them only through
 * getters; neither field is reassigned after construction.
 */
package app.routes.ui;

import android.location.Location;

import io.aida.plato.models.Venue;

import kotlin.jvm.internal.Intrinsics;

public final class RouteLocationFix {
    private Venue routeLocation;
    private Location location;

    public RouteLocationFix(Venue routeLocation, Location location) {
        Intrinsics.checkNotNullParameter(routeLocation, "routeLocation");
        Intrinsics.checkNotNullParameter(location, "location");
        this.routeLocation = routeLocation;
        this.location = location;
    }

    public final Location getLocation() {
        return location;
    }

    public final Venue getRouteLocation() {
        return routeLocation;
    }
}
