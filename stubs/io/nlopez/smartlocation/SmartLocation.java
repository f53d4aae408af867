// Stand-in for io.nlopez.smartlocation:library (not served by any registry): only the members this app calls.
package io.nlopez.smartlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import io.nlopez.smartlocation.location.config.LocationParams;

/**
 * SmartLocation.with(context).location()...: location state and fixes through the platform
 * LocationManager.
 */
public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {
        private final Context context;
        private LocationParams params = LocationParams.NAVIGATION;
        private boolean oneFix = false;

        LocationControl(Context context) {
            this.context = context;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public LocationControl oneFix() {
            this.oneFix = true;
            return this;
        }

        public LocationState state() {
            return new LocationState(context);
        }

        /** Delivers fixes to the listener on the main thread: one when oneFix() was asked, else every update. */
        @SuppressLint("MissingPermission")
        public void start(final OnLocationUpdatedListener listener) {
            // The provider is picked once, here. It is GPS when the params ask for high accuracy
            // and GPS is on; otherwise it is the network provider. Fixes then come only from the
            // platform LocationManager. Unlike the library's LocationControl, this stub has no
            // stop(), so without oneFix() the updates go on until the listener is removed
            // elsewhere.
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = params.isHighAccuracy() && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        manager.removeUpdates(this);
                    }
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            manager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(), locationListener, Looper.getMainLooper());
        }
    }

    public static class LocationState {
        private final Context context;

        LocationState(Context context) {
            this.context = context;
        }

        /** True when the GPS or the network location provider is on. */
        public boolean locationServicesEnabled() {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
