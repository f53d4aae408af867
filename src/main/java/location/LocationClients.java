package location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The fused location client under the name the attendance worker calls. Google Play services' fused provider is a
 * service of the device that this build has not (no Play services under Robolectric), so the client answers from the
 * platform's LocationManager: requestLocationUpdates(request, callback, looper) hands each fix of the GPS provider (the
 * network one when GPS is off) to the callback on that looper, removeLocationUpdates(callback) stops them. Its other
 * calls, which the app makes none of, are refused.
 */
public final class LocationClients {
    private LocationClients() {
    }

    @SuppressLint("MissingPermission")
    public static FusedLocationProviderClient getFusedClient(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    Class<?>[] types = method.getParameterTypes();
                    if (method.getName().equals("requestLocationUpdates") && types.length == 3 && types[1] == LocationCallback.class
                            && types[2] == Looper.class) {
                        final LocationCallback callback = (LocationCallback) args[1];
                        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                        listeners.put(callback, listener);
                        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                        manager.requestLocationUpdates(provider, ((LocationRequest) args[0]).getInterval(), 0f, listener, (Looper) args[2]);
                        return Tasks.forResult(null);
                    }
                    if (method.getName().equals("removeLocationUpdates") && types.length == 1 && types[0] == LocationCallback.class) {
                        LocationListener listener = listeners.remove(args[0]);
                        if (listener != null) manager.removeUpdates(listener);
                        return Tasks.forResult(null);
                    }
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "LocationClients.FusedClient";
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }
}
