// Stand-in for io.nlopez.smartlocation:library (not served by any registry): only the members this app calls.
package io.nlopez.smartlocation.location.config;

/**
 * Location request settings. Only the high-accuracy preset the app uses is kept.
 */
public class LocationParams {
    public static final LocationParams NAVIGATION = new LocationParams(500L, 0f, true);

    private final long interval;
    private final float distance;
    private final boolean highAccuracy;

    private LocationParams(long interval, float distance, boolean highAccuracy) {
        this.interval = interval;
        this.distance = distance;
        this.highAccuracy = highAccuracy;
    }

    public long getInterval() {
        return interval;
    }

    public float getDistance() {
        return distance;
    }

    public boolean isHighAccuracy() {
        return highAccuracy;
    }
}
