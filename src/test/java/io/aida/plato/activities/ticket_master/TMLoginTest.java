/*
 * Tests the organiser login and the ticketing home. A shared helper opens the login screen with
 * LEVEL extras, fills in the email and password and clicks login without waiting. Each test then
 * polls the recorded started intents or toasts, because results arrive asynchronously. One test
 * sets the plato.ticketing_app property and follows the chain of started screens from the launcher
 * to the home. Another test points the base URL at a closed port so the fetch fails, then restores
 * the URL and resumes the home to check that the fetch runs again.
 */
package io.aida.plato.activities.ticket_master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.util.LevelBundleKt;
import io.aida.plato.app.R;

/** The organiser logs in (authors/auth.json) and the ticketing home lists their organisations; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class TMLoginTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.withOrganisation();

    @Test
    public void theOrganiserLogsInAndSeesTheirOrganisations() throws Exception {
        TMLoginActivity login = login("secret123");
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        assertTrue("the home screen is started", FeatureTabHost.waitFor(
                () -> shadowOf(login).peekNextStartedActivity() != null, 20000));
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(TMHomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(login.isFinishing());

        TMHomeActivity home = Robolectric.buildActivity(TMHomeActivity.class, started).setup().get();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Both rows must bind; their titles are then checked in the order the home lists them.
        assertTrue("both organisations show", FeatureTabHost.waitFor(() -> list.getChildCount() == 2, 20000));
        assertEquals("DevCon 2031", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Stand-in Organisation", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    /**
     * The organiser build (plato.ticketing_app) starts at the organiser's login; once the organiser has logged in, a
     * later start from the launcher (its terms accepted) goes on to the ticketing home.
     */
    @Test
    public void theOrganiserBuildStartsAtTheOrganiserLogin() throws Exception {
        // The finally block clears this property again, so later tests run without the organiser
        // flag.
        System.setProperty("plato.ticketing_app", "true");
        try {
            android.app.Application application = RuntimeEnvironment.getApplication();
            app.config.PreferenceStore.setLanguage(application, FeatureTabHost.LEVEL, "en");
            // A plain activity only serves as the context from which the router starts the first
            // screen.
            android.app.Activity start = Robolectric.buildActivity(android.app.Activity.class).setup().get();
            app.launch.LaunchRouter.instance.navigate(app.launch.LaunchRouter.instance.getHomeAction(), start, FeatureTabHost.LEVEL);
            assertTrue(FeatureTabHost.waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 20000));
            assertEquals(TMLoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

            TMLoginActivity login = login("secret123");
            // This consumes the login's own started intent, so the loop below sees only intents
            // recorded on the application.
            assertTrue(FeatureTabHost.waitFor(() -> shadowOf(login).getNextStartedActivity() != null, 20000));
            // A fresh splash start stands for launching the app again after login.
            Robolectric.buildActivity(io.aida.plato.activities.splash.SplashActivity.class).setup();
            java.util.List<String> screens = new java.util.ArrayList<>();
            // Follows each started screen for at most 6 hops and stops once the ticketing home
            // appears. Each screen is built from its intent so that it can start the next one.
            for (int i = 0; i < 6 && !screens.contains(TMHomeActivity.class.getName()); i++) {
                // A one-element array lets the lambda store the intent it found.
                Intent[] next = new Intent[1];
                assertTrue("after " + screens, FeatureTabHost.waitFor(() -> (next[0] = shadowOf(application).getNextStartedActivity()) != null, 20000));
                screens.add(next[0].getComponent().getClassName());
                android.app.Activity screen = Robolectric.buildActivity(Class.forName(screens.get(i)).asSubclass(android.app.Activity.class), next[0]).setup().get();
                // The terms screen does not move on until its accept button is clicked.
                if (screen instanceof io.aida.plato.activities.splash.TOSActivity) screen.findViewById(R.id.accept_button).performClick();
            }
            // Fails if 6 hops pass without reaching the ticketing home.
            assertEquals(TMHomeActivity.class.getName(), screens.get(screens.size() - 1));
        } finally {
            System.clearProperty("plato.ticketing_app");
        }
    }

    /** A fetch of the organisations that fails (the connection lost) is sent again when the organiser comes back to the home. */
    @Test
    public void aFailedFetchIsSentAgainOnReturn() throws Exception {
        TMLoginActivity login = login("secret123");
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 20000));
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so requests to it fail to connect.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        closed.close();
        System.setProperty("plato.base_url", "http://127.0.0.1:" + closed.getLocalPort());
        org.robolectric.android.controller.ActivityController<TMHomeActivity> home =
                Robolectric.buildActivity(TMHomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        assertTrue(FeatureTabHost.waitFor(() -> "Fetching apps failed".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The base URL is restored before the resume, so the repeated fetch reaches the server.
        System.setProperty("plato.base_url", server.baseUrl());
        // Pausing and resuming brings the home back to the front, which is where the fetch is sent
        // again.
        home.pause().resume();
        RecyclerView list = home.get().findViewById(R.id.recyclerView);
        assertTrue("both organisations show", FeatureTabHost.waitFor(() -> list.getChildCount() == 2, 20000));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        TMLoginActivity login = login("wrong");
        // The test first waits for any toast, so that a different message fails on the exact text
        // check below.
        assertTrue("the error shows", FeatureTabHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000));
        assertEquals("Wrong email or password. Please try again.", ShadowToast.getTextOfLatestToast());
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** The organiser logs in on the login screen (also the start of the ticketing tests, TMTicketsTest). */
    static TMLoginActivity login(String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TMLoginActivity.class);
        Bundle extras = new Bundle();
        // LEVEL goes into a Bundle through the Kotlin helper, and that Bundle becomes the intent
        // extras.
        LevelBundleKt.putLevel(extras, FeatureTabHost.LEVEL);
        intent.putExtras(extras);
        TMLoginActivity login = Robolectric.buildActivity(TMLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("organiser@example.com");
        ((EditText) login.findViewById(R.id.pin)).setText(password);
        // The click only sends the login and the helper returns at once, so callers must wait for
        // the result.
        login.findViewById(R.id.login).performClick();
        return login;
    }
}
