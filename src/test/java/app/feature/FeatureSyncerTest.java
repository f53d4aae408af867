/*
 * Stores one attendance punch-in through AttendanceRepository and checks that the server does not
 * have it yet. It then starts BottomNavigationActivity at the same level and polls until the
 * server lists the record with the expected route. The check reads the server's attendances list
 * over HTTP as the signed-in user.
 */
package app.feature;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feature2.FeatureTabHost;
import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.models.PunchRecord;

/**
 * The home screen's sync (SyncActivity, FeatureSyncer): what a feature kept on the device without sending it (here a
 * day's punch-in of the Attendance feature) reaches the server when the home screen resumes.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureSyncerTest {
    /**
     * signedIn is required because serverGet sends the signed-in user's attendee token with each
     * request.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void theHomeScreenSendsWhatWasKeptOnTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new AttendanceRepository(context, "attendance", FeatureTabHost.LEVEL).storeItem(new PunchRecord(new JSONObject()
                .put("item_id", "2025-02-03").put("punch_in_time", "09:00 AM").put("route_id", "route-south")));
        // Shows the record was only stored on the device, so a later success can come only from
        // the home screen's sync.
        assertTrue(!sent());

        Bundle extras = new Bundle();
        LevelBundleKt.putLevel(extras, FeatureTabHost.LEVEL);
        // setup() runs the activity through resume, which is when the sync is expected to start.
        // The level goes into the extras the same way LevelBundleKt writes it for the home screen.
        Robolectric.buildActivity(BottomNavigationActivity.class, new Intent(context, BottomNavigationActivity.class).putExtras(extras)).setup();
        assertTrue("the kept punch-in reaches the server", FeatureTabHost.waitFor(FeatureSyncerTest::sent, 20000));
    }

    private static boolean sent() {
        try {
            // serverGet throws on any answer other than 200, such as a 404 before anything is
            // sent. The catch turns that, a parse failure or an AssertionError into false, so
            // waitFor polls again.
            JSONArray days = new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/attendance/attendances"));
            for (int i = 0; i < days.length(); i++) {
                // The first record with the stored item id decides the result: it counts only if
                // its route_id also matches.
                if ("2025-02-03".equals(days.getJSONObject(i).optString("item_id"))) return "route-south".equals(days.getJSONObject(i).optString("route_id"));
            }
            return false;
        } catch (Exception | AssertionError e) {
            return false;
        }
    }
}
