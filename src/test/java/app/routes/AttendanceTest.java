/*
 * Runs the Attendance tab against a StubServer that each test starts on its own and that the app
 * reaches through the plato.base_url system property. WorkManager is set up for testing on a
 * single-thread executor, and location permissions are granted before sign-in. punchIn is shared
 * by both tests: it picks the first route, confirms the punch-in dialog, and returns once the
 * tracking work is scheduled. The test then drives the shadow LocationManager and reads records
 * back with today, which picks the signed-in user's entry for the current date. tracking looks up
 * the unique work by name, giving null on any failure so the polling can continue.
 */
package app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.feature2.FeatureTabHost;
import app.routes.ui.AttendanceFragment;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;
import stubserver.StubServer;

/**
 * The Attendance tab (AttendanceFragment) offers the day's routes; with one chosen, a punch-in reaches the server
 * (attendances) and starts the tracking worker (WorkManager), which, while punched in, sends the device's
 * location with the day's record; a punch-out reaches the server and ends the tracking. With location off, the worker
 * records that instead (attendance_telemetries).
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    private StubServer server;
    private ExecutorService executor;

    @Before
    public void setUp() throws Exception {
        // A new StubServer for each test; its baseUrl is published through a system property
        // before any FeatureTabHost call below uses the server.
        server = StubServer.start(0);
        System.setProperty("plato.base_url", server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        executor = Executors.newSingleThreadExecutor();
        // WorkManager must be initialised for testing before anything schedules work. Its
        // single-thread executor is owned by the test and shut down in tearDown.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(executor).build());
        // Location permissions are granted up front so the tracking worker can register for
        // location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
    }

    @After
    public void tearDown() {
        // Teardown undoes setUp: it stops the worker thread, clears the base URL property and
        // stops the server, so the next test starts with its own.
        executor.shutdownNow();
        System.clearProperty("plato.base_url");
        server.stop();
    }

    @Test
    public void aPunchInIsTrackedUntilThePunchOut() throws Exception {
        AppCompatActivity host = punchIn();
        LocationManager locations = (LocationManager) host.getSystemService(Context.LOCATION_SERVICE);
        // A registered location listener shows the worker is running and waiting for a fix. The
        // simulated location below would have no receiver before that.
        assertTrue("the worker asks for the location", FeatureTabHost.waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty(), 20000));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9352);
        here.setLongitude(77.6245);
        here.setTime(System.currentTimeMillis());
        // One simulated GPS fix is expected to become exactly one entry in today's attendance
        // location array.
        shadowOf(locations).simulateLocation(here);
        assertTrue("the location reaches the server", FeatureTabHost.waitFor(() -> {
            JSONObject day = today("attendances");
            return day != null && day.optJSONArray("location") != null && day.optJSONArray("location").length() == 1;
        }, 20000));
        // The latitude must match the simulated 12.9352 within 1e-6, so the value survives the
        // trip to the server as a number.
        assertEquals(12.9352, today("attendances").getJSONArray("location").getJSONObject(0).getDouble("lat"), 1e-6);

        // The tab is the host's first fragment, and its punch_out button shows only after a
        // punch-in.
        host.getSupportFragmentManager().getFragments().get(0).requireView().findViewById(R.id.punch_out).performClick();
        confirm();
        assertTrue("the punch-out reaches the server", FeatureTabHost.waitFor(() -> today("attendances") != null
                && today("attendances").has("punch_out_time"), 20000));
        // After the punch-out, the unique tracking work must be cancelled, not just left idle.
        assertEquals(WorkInfo.State.CANCELLED, tracking().getState());
    }

    @Test
    public void withLocationOffTheWorkerRecordsIt() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the worker sends one telemetry entry whose data is "GPS OFF" instead
        // of a location fix.
        shadowOf(locations).setLocationEnabled(false);
        punchIn();
        assertTrue("the event reaches the server", FeatureTabHost.waitFor(() -> {
            JSONObject day = today("attendance_telemetries");
            return day != null && day.optJSONArray("data") != null && day.optJSONArray("data").length() == 1;
        }, 20000));
        assertEquals("GPS OFF", today("attendance_telemetries").getJSONArray("data").getJSONObject(0).getString("data"));
    }

    /** The Attendance tab with the first route chosen and the punch-in confirmed, once the server has the day. */
    private AppCompatActivity punchIn() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("attendance");
        assertTrue(tab instanceof AttendanceFragment);
        AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue("the routes show", FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.routes_list_view) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.routes_list_view)).getChildCount() == 2, 20000));
        RecyclerView routes = tab.getView().findViewById(R.id.routes_list_view);
        assertEquals("North loop", FeatureTabHost.text(routes.getChildAt(0), R.id.title));
        // The route is chosen with its select button, not by tapping the row, and the choice shows
        // in selected_route.
        routes.getChildAt(0).findViewById(R.id.select).performClick();
        assertEquals("North loop", FeatureTabHost.text(tab.getView(), R.id.selected_route));

        tab.getView().findViewById(R.id.punch_in).performClick();
        confirm();
        // The day record exists once the punch-in is saved. Its route_id must be route-north, the
        // id of the North loop route chosen above.
        assertTrue("the punch-in reaches the server", FeatureTabHost.waitFor(() -> today("attendances") != null, 20000));
        assertEquals("route-north", today("attendances").getString("route_id"));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.punch_out).getVisibility());
        // Asking for a permission may start a Dexter activity. If one was recorded it is built so
        // the request finishes, and the tracking work can then be scheduled.
        Intent permission = shadowOf(host).getNextStartedActivity();
        if (permission != null) Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, permission).setup();
        assertTrue("the tracking is scheduled", FeatureTabHost.waitFor(() -> tracking() != null, 20000));
        return host;
    }

    /**
     * Presses the positive button of the most recent dialog, which confirms both the punch-in and
     * the punch-out prompts.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static WorkInfo tracking() {
        try {
            // Work is looked up by the unique name "Attendance Tracking". The first entry is the
            // one returned, and null is returned when none exists yet or the lookup fails.
            List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("Attendance Tracking").get();
            return work.isEmpty() ? null : work.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The signed-in user's record of today in the feature's collection on the server, or null. */
    private static JSONObject today(String collection) {
        try {
            JSONArray days = new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/attendance/" + collection));
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                // Today's record is the one whose item_id is the current date in ISO form
                // (yyyy-MM-dd) and whose user_id is "1".
                if (LocalDate.now().toString().equals(day.optString("item_id")) && "1".equals(day.optString("user_id"))) return day;
            }
            return null;
        } catch (Exception | AssertionError e) {
            return null;
        }
    }
}
