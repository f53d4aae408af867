/*
 * Checks two app behaviours under Robolectric against a StubServer whose base URL is published in
 * the plato.base_url system property. A push message handed to MyFirebaseMessagingService becomes
 * a notification whose tap opens an intent stack ending at the screen its link names. An
 * organisation seed that requires a newer app makes the first download screen start
 * UpgradeActivity. Each test must call start first, and stopServer clears the property and stops
 * the server after every test.
 */
package io.aida.plato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;

import app.feature2.FeatureTabHost;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.posts.PostModalActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.UpgradeActivity;
import io.aida.plato.components.fcm.MyFirebaseMessagingService;
import stubserver.StubServer;

/** A push message becomes a notification that opens its deep link; an organisation that needs a newer app asks for the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class PushAndUpgradeTest {
    /**
     * Set by start; every test calls start, because stopServer stops this server without checking
     * for null.
     */
    private StubServer server;

    /**
     * With a null seed the server serves its default data; otherwise it serves the given seed
     * file.
     */
    private void start(Path seed) throws Exception {
        server = seed == null ? StubServer.start(0) : StubServer.start(0, seed);
        System.setProperty("plato.base_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        // Cleared so a later test does not reach a server that has been stopped.
        System.clearProperty("plato.base_url");
        server.stop();
    }

    @Test
    public void aPushMessageOpensTheScreenOfItsLink() throws Exception {
        start(null);
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        Bundle message = new Bundle();
        // RemoteMessage takes its notification fields from the gcm.n. keys; gcm.n.e set to 1 marks
        // the bundle as carrying a notification.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "New post");
        message.putString("gcm.n.body", "Ada wrote on the timeline");
        // The scheme is p followed by the organisation id; the host (timeline) and path (post-7)
        // come back below as the feature_id and item_id extras.
        message.putString("link_url", "p" + FeatureTabHost.LEVEL.getOrganisationId() + "://timeline/post-7");
        // The notification is looked up under this id's hash code, so the id here and the lookup
        // below must match.
        message.putString("id", "n-1");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));

        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 10000 ms rather than asserting at once, so a notification posted after
        // onMessageReceived returns still counts.
        assertTrue(FeatureTabHost.waitFor(() -> shadowOf(manager).getNotification("n-1".hashCode()) != null, 10000));
        Notification notification = shadowOf(manager).getNotification("n-1".hashCode());
        // The tap opens the task stack the helper builds, the link's screen on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the top of the stack, the screen the user sees after the tap.
        Intent opens = stack[stack.length - 1];
        assertEquals(PostModalActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("timeline", opens.getStringExtra("feature_id"));
        assertEquals("post-7", opens.getStringExtra("item_id"));
    }

    @Test
    public void aPushMessageWithoutALinkDoesNotStopTheHandler() throws Exception {
        start(null);
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Welcome");
        message.putString("gcm.n.body", "Doors open at nine");
        // No link_url or id is set, and there is no assertion: the test passes as long as
        // onMessageReceived returns without throwing.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void anOrganisationThatNeedsANewerAppAsksForTheUpgrade() throws Exception {
        JsonObject version = new JsonObject();
        // The organisation gets plato_version.minimum_version 31, and the test expects the running
        // app to be below that.
        version.addProperty("minimum_version", 31);
        Path file = FeatureTabHost.seedEdited(seed -> seed.getAsJsonObject("organisation").add("plato_version", version));
        start(file);
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);

        Intent download = new Intent(RuntimeEnvironment.getApplication(), FirstTimeDownloadActivity.class);
        new IntentExtrasBuilder(download).putLevel(FeatureTabHost.LEVEL).applyExtras();
        Robolectric.buildActivity(FirstTimeDownloadActivity.class, download).setup();
        // A one-element array lets the lambda store the intent, because locals captured by a
        // lambda must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so starts of other screens are
        // skipped until one for UpgradeActivity appears or ten seconds pass.
        assertTrue(FeatureTabHost.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(UpgradeActivity.class.getName()), 10000));
        UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started[0]).setup().get();
        assertEquals(android.view.View.VISIBLE, upgrade.findViewById(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.upgrade).getVisibility());
    }
}
