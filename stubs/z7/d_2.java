// Stand-in for Play services Maps' MarkerOptions under the package and name the minified build gave it (the venue
// map of app.agenda.filter.LocationFragment calls it): F() sets the marker's position.
package z7;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class d_2 extends MarkerOptions {
    public d_2 F(LatLng position) {
        position(position);
        return this;
    }
}
