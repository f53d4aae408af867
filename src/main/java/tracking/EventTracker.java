package tracking;

import android.content.Context;
import android.util.Log;

/**
 * Records the app's analytics events and the identified profile, one tracker per process.
 */
public class EventTracker {

    private static EventTracker instance;

    private String profileId;
    private EventProperties profile = new EventProperties();

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /** Identifies the user that later events belong to. */
    public synchronized void setProfile(String id, EventProperties properties) {
        this.profileId = id;
        this.profile = properties;
        Log.d("EventTracker", "profile " + id + " " + properties);
    }

    public synchronized void recordEvent(String name, EventProperties properties) {
        Log.d("EventTracker", name + " " + properties + (profileId == null ? "" : " by " + profileId));
    }

    /** Forgets the identified profile, e.g. on logout. */
    public synchronized void reset() {
        profileId = null;
        profile = new EventProperties();
    }
}
