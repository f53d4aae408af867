// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps) (not served by any registry): only the members this app calls.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
