package app.container;

import android.content.Context;
import android.location.Location;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationParams;

import app.location.LocationPriority;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The device's location services under the names the attendance screens call (SmartLocation's): whether location
 * is on, and one fix. gps() / status() / fixes() for the route check-ins; getInstance() / getDeviceLocationService() /
 * getGpsLocationService() for the tracking worker.
 */
public final class AppContainer {
    private final Context context;

    private AppContainer(Context context) {
        this.context = context;
    }

    public static AppContainer from(Context context) {
        return new AppContainer(context);
    }

    public static AppContainer getInstance(Context context) {
        return from(context);
    }

    public Gps gps() {
        return new Gps();
    }

    public AppContainer getDeviceLocationService() {
        return this;
    }

    public Status getGpsLocationService() {
        return new Status();
    }

    public final class Gps {
        public Status status() {
            return new Status();
        }

        public Fixes fixes() {
            return new Fixes();
        }
    }

    public final class Status {
        public boolean isEnabled() {
            return SmartLocation.with(context).location().state().locationServicesEnabled();
        }
    }

    public final class Fixes {
        /** The fix asked for: HIGH is the navigation accuracy (GPS when it is on). */
        public Fixes request(LocationPriority priority) {
            return this;
        }

        /** One fix, handed to the callback on the main thread. */
        public void onResult(final Function1<? super Location, Unit> callback) {
            SmartLocation.with(context).location().config(LocationParams.NAVIGATION).oneFix().start(callback::invoke);
        }
    }
}
