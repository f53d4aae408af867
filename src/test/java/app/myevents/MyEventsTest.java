package app.myevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.config.OrganisationLevel;
import app.feature.OrganisationFeature;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;
import app.feature2.FeatureTabHost;
import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.app.R;
import io.aida.plato.components.search.ScanQrCodeModalActivity;
import io.aida.plato.models.Network;
import run.Screens;

/**
 * On a container app (the stand-in organisation as a primary app, app_type 1): the my-events feature lists the
 * events (sub-organisations) the user has joined, as the server holds them, non-demo and demo apart; a code typed in
 * its search finds the event, and JOIN stores it, tells the server (the lookup of the code by a logged-in user) and
 * enters it (PreSplashActivity, which starts the download of that organisation); a code scanned from the search's QR
 * icon enters its event.
 */
@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {
    private static final OrganisationLevel EXPO = OrganisationLevel.forOrganisation("1", "1", "102");
    // The seed's organisation is a container app (app_type 1).
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private Application app;
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private ContainerMyEventsFragment show() throws Exception {
        ContainerMyEventsFragment fragment = new ContainerMyEventsFragment();
        fragment.setArguments(FeatureTabHost.arguments("container_my_events", "ContainerMyEvents"));
        server.showMyEvents(fragment);
        return fragment;
    }

    @Test
    public void myEventsListsTheJoinedEventsFromTheServer() throws Exception {
        ContainerMyEventsFragment fragment = show();
        assertTrue("both grids fill", FeatureTabHost.waitFor(() -> list(fragment, R.id.my_events_list) != null
                && list(fragment, R.id.my_events_list).getChildCount() == 1
                && list(fragment, R.id.demo_events_list).getChildCount() == 1, 20000));
        assertEquals("DevCon 2031", title(list(fragment, R.id.my_events_list).getChildAt(0)));
        assertEquals("Developer conference", ((TextView) list(fragment, R.id.my_events_list).getChildAt(0).findViewById(R.id.short_desc)).getText().toString());
        assertEquals("Demo Event", title(list(fragment, R.id.demo_events_list).getChildAt(0)));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.my_events).getVisibility());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.demo_events).getVisibility());
    }

    @Test
    public void aCodeInTheSearchFindsTheEventAndJoinEntersIt() throws Exception {
        ContainerMyEventsFragment fragment = show();
        assertTrue(FeatureTabHost.waitFor(() -> list(fragment, R.id.my_events_list) != null
                && list(fragment, R.id.my_events_list).getChildCount() == 1, 20000));
        EditText search = fragment.getView().findViewById(R.id.text);
        search.performClick(); // opens the search: the grids hide, the results show
        assertEquals(View.GONE, list(fragment, R.id.my_events_list).getVisibility());
        search.setText("expo"); // looked up upper-cased, after the 1 s debounce

        assertTrue("the event is found", FeatureTabHost.waitFor(() -> list(fragment, R.id.search_results).getChildCount() == 1, 20000));
        View row = list(fragment, R.id.search_results).getChildAt(0);
        assertEquals("Autumn Expo", title(row));
        Button join = row.findViewById(R.id.join);
        assertEquals("JOIN", join.getText().toString());
        join.performClick();

        // Stored as joined on this device, cached under the event's own level, and the event is entered.
        List<String> joined = new ArrayList<>();
        for (Network org : new OrganisationFeature(app, level.getOrganisationId(), level).getJoinedOrganisations()) joined.add(org.getName());
        assertTrue(joined.toString(), joined.contains("Autumn Expo"));
        assertEquals("Autumn Expo", new OrganisationRepository(app, EXPO).getCachedOrganisation().getName());
        Intent started = shadowOf(app).peekNextStartedActivity();
        assertNotNull(started);
        assertEquals(PreSplashActivity.class.getName(), started.getComponent().getClassName());
        Activity preSplash = Screens.followStarted();
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000)); // after Ada's fetch in the event
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(FirstTimeDownloadActivity.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("level"), download.getStringExtra("level").contains("\"102\""));
        assertTrue(preSplash.isFinishing());

        // The server counts the user in: the event is now among the user's events.
        JSONArray mine = new JSONArray(get("sub_organisations"));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mine.length(); i++) names.add(mine.getJSONObject(i).getString("name"));
        assertTrue(names.toString(), names.contains("Autumn Expo"));
    }

    /** The search's QR icon opens the event code scanner (ScanQrCodeModalActivity); the code it reads enters the event. */
    @Test
    public void aScannedCodeEntersItsEvent() throws Exception {
        ContainerMyEventsFragment fragment = show();
        assertTrue(FeatureTabHost.waitFor(() -> list(fragment, R.id.my_events_list) != null
                && list(fragment, R.id.my_events_list).getChildCount() == 1, 20000));
        fragment.getView().findViewById(R.id.search).performClick();
        org.robolectric.shadows.ShadowActivity host = shadowOf(fragment.requireActivity());
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = host.getNextStartedActivityForResult();
        assertEquals(ScanQrCodeModalActivity.class.getName(), scan.intent.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ScanQrCodeModalActivity> screen =
                org.robolectric.Robolectric.buildActivity(ScanQrCodeModalActivity.class, scan.intent).setup();
        ScanQrCodeModalActivity scanner = screen.get();
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcodeScanner)).getBarcodeView();
        java.lang.reflect.Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera)).barcodeResult(new BarcodeResult(new Result("expo", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(scanner.isFinishing());
        screen.pause().stop().destroy(); // the camera closed, as the finished screen does

        host.receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent[] started = new Intent[1]; // an earlier test's late answers may start its splash: passed over
        assertTrue("the event is entered", FeatureTabHost.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(PreSplashActivity.class.getName()), 20000));
        assertEquals("Autumn Expo", new OrganisationRepository(app, EXPO).getCachedOrganisation().getName());
        FeatureTabHost.waitFor(() -> false, 1500); // the tab's own reloads end before the server stops
    }

    @Test
    public void anUnknownCodeFindsNothing() throws Exception {
        AtomicReference<List<String>> failed = new AtomicReference<>();
        new OrganisationRepository(app, level).fetchSubOrganisation("NOPE", new ResultCallback<Network>() {
            @Override public void onError(List<String> errors) { failed.set(errors == null ? new ArrayList<>() : errors); }
            @Override public void onSuccess(Network data) {}
        });
        assertTrue(FeatureTabHost.waitFor(() -> failed.get() != null, 20000));
        JSONArray mine = new JSONArray(get("sub_organisations"));
        assertEquals(2, mine.length()); // DevCon and the demo, as seeded
    }

    private static RecyclerView list(Fragment fragment, int id) {
        return fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(id);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private String get(String path) throws Exception {
        return FeatureTabHost.serverGet(level, path);
    }
}
