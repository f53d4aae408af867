/*
 * Holds one non-null Region, checked at construction and exposed read-only.
 */
package app.routes.ui;

import io.aida.plato.models.Region;

import kotlin.jvm.internal.Intrinsics;

public final class RouteHolder {
    private Region route;

    public RouteHolder(Region route) {
        Intrinsics.checkNotNullParameter(route, "route");
        this.route = route;
    }

    public final Region getRoute() {
        return route;
    }
}
