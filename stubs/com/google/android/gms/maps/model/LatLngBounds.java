// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps) (not served by any registry): only the members this app calls.
package com.google.android.gms.maps.model;

/** A rectangle given by its south-west and north-east corners. */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
