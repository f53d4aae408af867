package app.routes.ui;

import io.aida.plato.models.Region2;

import app.collections.Intrinsics;

/**
 * Wraps a non-null Region2 route that this class never reassigns.
 */
public final class RouteHolder {
    private Region2 route;

    public RouteHolder(Region2 route) {
        Intrinsics.checkNotNullParameter(route, "route");
        this.route = route;
    }

    public final Region2 getRoute() {
        return route;
    }
}
