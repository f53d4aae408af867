package location;

import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/** The fused client's LocationCallback under the name the attendance worker extends: the fixes arrive here. */
public abstract class LocationResultCallback extends LocationCallback {
    @Override
    public void onLocationResult(@Nullable LocationResult locationResult) {
    }
}
