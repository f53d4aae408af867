// Stand-in for Google Play services Maps (com.google.android.gms:play-services-maps) (not served by any registry): only the members this app calls.
package com.google.android.gms.maps;

/** The map's gesture switches and zoom buttons. */
public final class UiSettings {
    private boolean allGesturesEnabled = true;
    private boolean zoomControlsEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        this.allGesturesEnabled = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGesturesEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
