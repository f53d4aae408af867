package io.aida.plato.activities.profile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.feature.ResultCallback;
import app.util.IntentExtrasBuilder;
import io.aida.plato.models.Network;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import stubserver.StubServer;

/**
 * Job A13 (settings, as far as it is in the build): the settings screen lists its entries, and "Feature Settings"
 * opens the list of the organisation's configurable features (the Polls feature of the stand-in server's organisation).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer server;
    private Application app;
    private OrganisationLevel level;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("plato.base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        level = AppConfig.getDefaultLevel();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void featureSettingsListTheConfigurableFeatures() throws Exception {
        AtomicReference<Network> organisation = new AtomicReference<>();
        level.openCache(app).fetchOrganisation(new ResultCallback<Network>() {
            @Override public void onError(List<String> list) {}
            @Override public void onSuccess(Network network) { organisation.set(network); }
        });
        long end = System.currentTimeMillis() + 15000;
        while (organisation.get() == null && System.currentTimeMillis() < end) {
            idle(50);
        }
        assertNotNull(organisation.get());

        Intent intent = new Intent(app, SettingsModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(level).applyExtras();
        Activity settings = Robolectric.buildActivity(SettingsModalActivity.class, intent).setup().get();
        RecyclerView entries = awaitRows(settings, R.id.myBriefcaseRecyclerView);
        assertEquals(List.of("App Configs", "Feature Settings"), titles(entries));

        entries.getLayoutManager().findViewByPosition(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FeatureSettingsModalActivity.class.getName(), started.getComponent().getClassName());

        Activity features = Robolectric.buildActivity(FeatureSettingsModalActivity.class, started).setup().get();
        RecyclerView list = awaitRows(features, R.id.list);
        assertEquals(List.of("Polls"), titles(list));
        assertTrue(organisation.get().getVisibleFeatures().flatten().getConfigurableFeatures().size() == 1);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private static RecyclerView awaitRows(Activity activity, int id) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            RecyclerView list = activity.findViewById(id);
            if (list != null && list.getChildCount() > 0) {
                layout(activity.getWindow().getDecorView());
                return list;
            }
            idle(50);
            layout(activity.getWindow().getDecorView());
        }
        throw new AssertionError("no rows in the list");
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
