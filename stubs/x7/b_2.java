// Stand-in for Play services Maps' CameraUpdateFactory under the package and name the minified build gave it (the
// venue map of app.agenda.filter.LocationFragment calls it): a() moves to a point, b() zooms; hands on to the Maps
// stand-in's CameraUpdateFactory.
package x7;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public final class b_2 {
    private b_2() {
    }

    public static CameraUpdate a(LatLng latLng) {
        return CameraUpdateFactory.newLatLng(latLng);
    }

    public static CameraUpdate b(float zoom) {
        return CameraUpdateFactory.zoomTo(zoom);
    }
}
