// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps) (not served by any registry): only the members this app calls.
package com.google.android.gms.maps.model;

/** A marker placed on a map. */
public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
