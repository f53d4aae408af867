/*
 * Holds Region objects parsed from a JSON array and adds lookup by id. Its Object-typed contains,
 * indexOf, lastIndexOf and remove first check that the argument is a Region, answering false or -1
 * for anything else, and otherwise pass to typed helpers that call the ArrayList versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class RouteList2 extends ArrayList<Region> {
    // Builds one entry per JSON object in the array.
    public RouteList2(JSONArray routes) {
        Intrinsics.checkNotNullParameter(routes, "routes");
        int i = 0;
        int length = routes.length();
        if (length > 0) {
            do {
                i++;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(routes, i-1);
                // A null from getObjectAt stops construction with a NullPointerException.
                Intrinsics.checkNotNull(objectAt);
                add(new Region(objectAt));
            } while (i < length);
        }
    }

    public boolean containsRoute(Region region2) {
        return super.contains((Object) region2);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof Region) {
            return containsRoute((Region) obj);
        }
        return false;
    }

    /**
     * Scans in list order and returns the first Region whose getId equals routeId, or null when
     * none matches or the list is empty.
     */
    public final Region findById(String routeId) {
        Intrinsics.checkNotNullParameter(routeId, "routeId");
        Iterator<Region> it = iterator();
        while (it.hasNext()) {
            Region next = it.next();
            if (Intrinsics.areEqual(next.getId(), routeId)) {
                return next;
            }
        }
        return null;
    }

    public int count() {
        // count must call super.size, because size() below calls count and a call back to size()
        // would recurse without end.
        return super.size();
    }

    public int indexOfRoute(Region region2) {
        return super.indexOf((Object) region2);
    }

    public int lastIndexOfRoute(Region region2) {
        return super.lastIndexOf((Object) region2);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof Region) {
            return indexOfRoute((Region) obj);
        }
        return -1;
    }

    public boolean removeRoute(Region region2) {
        return super.remove((Object) region2);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof Region) {
            return lastIndexOfRoute((Region) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof Region) {
            return removeRoute((Region) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }
}
