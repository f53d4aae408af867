package io.aida.plato.activities.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.feature.ItemCallback;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.util.IntentExtrasBuilder;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import stubserver.StubServer;

/**
 * Job B9 (activity log): the briefcase's activity log lists what the user posted (the stand-in server's timeline has
 * two posts by Ada, one with an image); the image filter keeps the post with the image, the polls filter none.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityLogTest {
    private StubServer server;
    private Application app;
    private OrganisationLevel level;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("plato.base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        level = AppConfig.getDefaultLevel();
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // another test of this run set it
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activityLogListsTheUsersPostsAndFilters() throws Exception {
        AtomicReference<Network> organisation = new AtomicReference<>();
        level.openCache(app).fetchOrganisation(new ResultCallback<Network>() {
            @Override public void onError(List<String> list) {}
            @Override public void onSuccess(Network network) { organisation.set(network); }
        });
        awaitNotNull(organisation);
        AtomicReference<User2> loggedIn = new AtomicReference<>();
        new UserService(app, level).loginWithEmail("ada@example.com", "secret123", new ItemCallback<User2>() {
            @Override public void onFailure(int code, List<String> errors) {}
            @Override public void onSuccess(int code, User2 user) { loggedIn.set(user); }
        });
        awaitNotNull(loggedIn);

        Intent intent = new Intent(app, ActivityLogModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(level).applyExtras();
        Activity log = Robolectric.buildActivity(ActivityLogModalActivity.class, intent).setup().get();
        assertEquals(2, awaitItems(log, 2));

        log.findViewById(R.id.images).performClick();
        assertEquals(1, awaitItems(log, 1));

        // The header clears the filters.
        log.findViewById(R.id.list_header).performClick();
        assertEquals(2, awaitItems(log, 2));

        log.findViewById(R.id.polls).performClick();
        idle(1500);
        assertEquals(0, items(log));
    }

    private static int items(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static int awaitItems(Activity activity, int expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (items(activity) != expected && System.currentTimeMillis() < end) {
            idle(50);
        }
        return items(activity);
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static <T> void awaitNotNull(AtomicReference<T> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertNotNull(ref.get());
    }
}
