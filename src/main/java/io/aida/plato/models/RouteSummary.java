/*
 * Wraps a JSON object and parses its "routes" array into a RouteList2; finding a route by id is
 * delegated to that list.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import json.JsonHelper;

public final class RouteSummary extends JsonModel {
    private final RouteList2 routes;

    public RouteSummary(JSONObject json) {
        super(json.toString());

        // A missing "routes" key yields an empty list, so hasRoutes returns false.
        this.routes = new RouteList2(JsonHelper.INSTANCE.getArrayOrEmpty(json, "routes"));
    }

    public final Region findRoute(String routeId) {
        return this.routes.findById(routeId);
    }

    public final RouteList2 getRoutes() {
        return this.routes;
    }

    public final boolean hasRoutes() {
        return this.routes.size() > 0;
    }
}
