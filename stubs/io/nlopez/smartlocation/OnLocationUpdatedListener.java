// Stand-in for io.nlopez.smartlocation:library (not served by any registry): only the members this app calls.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
