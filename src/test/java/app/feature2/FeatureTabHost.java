package app.feature2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.config.OrganisationLevel;
import app.feature.ItemCallback;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import app.util.LevelBundleKt;
import stubserver.StubServer;

/**
 * Test support: shows a feature's home-tab fragment the way the home tabs do (the factory's arguments: level,
 * "feature_id", "feature_type"; then requestContent() when the tab is selected) in a plain activity, and runs the
 * main looper with real time going on until what the test waits for shows.
 */
public final class FeatureTabHost {
    public static final OrganisationLevel LEVEL = OrganisationLevel.forOrganisation("1", "1", "332f0498-2426-4dfd-98b3-c5f440c8d67c");

    private FeatureTabHost() {
    }

    /**
     * The stand-in server of one test, as a JUnit rule (@Rule): before the test, on a fresh install (freshInstall),
     * started on a free port with the seed, the app pointed at it (plato.base_url) and, as the start leaves them, the
     * organisation fetched and (signedIn) Ada signed in; stopped after the test.
     */
    public static final class Server extends org.junit.rules.ExternalResource {
        private final boolean organisation;
        private final boolean signedIn;
        private StubServer server;

        private Server(boolean organisation, boolean signedIn) {
            this.organisation = organisation;
            this.signedIn = signedIn;
        }

        @Override
        protected void before() throws Throwable {
            freshInstall();
            server = StubServer.start(0);
            System.setProperty("plato.base_url", server.baseUrl());
            // The AWS SDK's uploads go to the Cognito and S3 stand-in, whose certificate the device trusts.
            System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", server.awsRegionsFile());
            javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.idpTrustingSocketFactory());
            if (organisation) {
                organisation(LEVEL);
            }
            if (signedIn) {
                signIn(LEVEL, "ada@example.com", "secret123");
            }
        }

        @Override
        protected void after() {
            System.clearProperty("plato.base_url");
            server.stop();
        }

        /** Stops the server and starts one with another seed (seedWith) in its place. */
        public void restart(Path seed) throws java.io.IOException {
            server.stop();
            server = StubServer.start(0, seed);
            System.setProperty("plato.base_url", server.baseUrl());
        }

        public String baseUrl() {
            return server.baseUrl();
        }

        public String lastCodeSentTo(String address) {
            return server.lastCodeSentTo(address);
        }

        public void showMyEvents(BaseStarterFragment tab) throws Exception {
            FeatureTabHost.showMyEvents(server, tab);
        }

        public void loginType(String type) {
            server.loginType(type);
        }

        public javax.net.ssl.SSLSocketFactory idpTrustingSocketFactory() {
            return server.idpTrustingSocketFactory();
        }

        /** The bytes of an uploaded file (its URL https://{bucket}/{key}), as a GET of the S3 stand-in gives them. */
        public byte[] uploaded(String url) throws java.io.IOException {
            return new java.net.URL(server.awsUrl() + "/" + url.substring("https://".length())).openStream().readAllBytes();
        }
    }

    /** The stand-in server (a @Rule). */
    public static Server server() {
        return new Server(false, false);
    }

    /** The stand-in server (a @Rule), with the organisation fetched. */
    public static Server withOrganisation() {
        return new Server(true, false);
    }

    /** The stand-in server (a @Rule), with the organisation fetched and Ada signed in. */
    public static Server signedIn() {
        return new Server(true, true);
    }

    public static Bundle arguments(String featureId, String featureType) {
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, LEVEL);
        bundle.putString("feature_id", featureId);
        bundle.putString("feature_type", featureType);
        return bundle;
    }

    private static org.robolectric.android.controller.ActivityController<AppCompatActivity> shown;

    /** Back on the activity of the last show after another screen covered it: it is paused, stopped, started and resumed. */
    public static void comeBack() {
        shown.pause().stop().start().resume();
    }

    /** Adds the fragment to a new activity and selects it as a tab would (requestContent). */
    public static AppCompatActivity show(BaseStarterFragment fragment) {
        // The app's manifest declares Picasso's provider (it hands Picasso the context); Robolectric does not start it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        shown = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = shown.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commitNow();
        fragment.requestContent();
        return activity;
    }

    /**
     * Shows the container's My events tab with the server's answers held until the device's own list of joined events
     * (none yet) has hidden its grid: over a network the server's list lands last, and whichever lands last is shown.
     */
    public static void showMyEvents(StubServer server, BaseStarterFragment tab) throws Exception {
        assertTrue(server.whileHeld(() -> {
            show(tab);
            return waitFor(() -> tab.getView().findViewById(io.aida.plato.app.R.id.my_events_list) != null
                    && tab.getView().findViewById(io.aida.plato.app.R.id.my_events_list).getVisibility() == android.view.View.GONE, 20000);
        }));
    }

    /**
     * The home tab the app builds for a feature of the organisation the stand-in server serves (as the home screen does:
     * the organisation is fetched and cached, then FeatureFragmentFactory.createFragment picks the fragment by type).
     */
    public static BaseStarterFragment homeTab(String featureId) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Network organisation = fetchOrganisation(LEVEL, 15000);
        if (organisation == null) {
            throw new AssertionError("the organisation was not fetched");
        }
        Feature feature = organisation.getFeatureById(featureId);
        return (BaseStarterFragment) FeatureFragmentFactory.INSTANCE.createFragment(context, LEVEL, feature);
    }

    /**
     * Fetches and caches the organisation the stand-in server serves at the level (its features), as the start leaves
     * it; fails the test if it does not come within 20 seconds.
     */
    public static Network organisation(OrganisationLevel level) throws InterruptedException {
        Network organisation = fetchOrganisation(level, 20000);
        assertTrue(organisation != null);
        return organisation;
    }

    /** Logs the user in at the level by email and password; fails the test if that does not succeed within 20 seconds. */
    public static User2 signIn(OrganisationLevel level, String email, String password) throws InterruptedException {
        AtomicReference<User2> user = new AtomicReference<>();
        new UserService(RuntimeEnvironment.getApplication(), level).loginWithEmail(email, password, new ItemCallback<User2>() {
            @Override public void onFailure(int code, List<String> errors) {}
            @Override public void onSuccess(int code, User2 u) { user.set(u); }
        });
        assertTrue(waitFor(() -> user.get() != null, 20000));
        return user.get();
    }

    private static Object freshInstall;

    /**
     * As on a fresh install, once a test: forgets the database helper, the organisations kept in memory (Cache),
     * Picasso, FileProvider's roots and the screens on the event bus that an earlier test left (Robolectric keeps static
     * singletons between tests, but not the files and databases they hold), and starts Picasso's provider, which the
     * app's manifest declares and Robolectric does not start (it hands Picasso the context).
     */
    public static void freshInstall() {
        if (freshInstall == RuntimeEnvironment.getApplication()) {
            return;
        }
        freshInstall = RuntimeEnvironment.getApplication();
        forget(app.repository.DatabaseHelper.class, "instance");
        forget(app.feature.Cache.class, "instance");
        forget(com.squareup.picasso.Picasso.class, "singleton");
        Robolectric.setupContentProvider(PicassoProvider.class);
        forget(androidx.core.content.FileProvider.class, "sCache");
        forgetEarlierScreens();
    }

    /** The organisation fetched (and cached) at the level, or null if it did not come within maxMillis. */
    private static Network fetchOrganisation(OrganisationLevel level, long maxMillis) throws InterruptedException {
        freshInstall();
        AtomicReference<Network> organisation = new AtomicReference<>();
        level.openCache(RuntimeEnvironment.getApplication()).fetchOrganisation(new ResultCallback<Network>() {
            @Override
            public void onSuccess(Network network) {
                organisation.set(network);
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
        return waitFor(() -> organisation.get() != null, maxMillis) ? organisation.get() : null;
    }

    /**
     * Robolectric ends no activity: the screens of earlier tests stay registered on the app's event bus (a static
     * singleton), where this test's events would reach them and run them on their own test's state. Those of another
     * application are unregistered.
     */
    private static void forgetEarlierScreens() {
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        try {
            java.lang.reflect.Field f = bus.getClass().getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            for (Object subscriber : ((java.util.Map<?, ?>) f.get(bus)).keySet().toArray()) {
                Context context = subscriber instanceof Fragment ? ((Fragment) subscriber).getContext()
                        : subscriber instanceof Context ? (Context) subscriber : null;
                if (context != null && context.getApplicationContext() != RuntimeEnvironment.getApplication()) {
                    bus.unregister(subscriber);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void forget(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            if (f.get(null) instanceof java.util.Map) {
                ((java.util.Map<?, ?>) f.get(null)).clear();
            } else {
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The stand-in server's answer (200 expected) to a GET of the level's path, as the signed-in user; another status
     * is an IOException, which the tests that poll for a record not yet sent (a 404) catch and poll again.
     */
    public static String serverGet(OrganisationLevel level, String path) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(level.jsonUrl(path)).openConnection();
        connection.setRequestProperty("Authorization",
                app.config.PreferenceStore.getAttendeeToken(RuntimeEnvironment.getApplication(), level));
        if (connection.getResponseCode() != 200) {
            throw new java.io.IOException("GET " + path + ": " + connection.getResponseCode());
        }
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The number of items in the stand-in server's list at the level's path (0 when it answers no list). */
    public static int count(String path) {
        try {
            return new org.json.JSONArray(serverGet(LEVEL, path)).length();
        } catch (Throwable e) {
            return 0;
        }
    }

    /** The text of a TextView under root. */
    public static String text(android.view.View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    /** The view of the fragment a modal activity shows (its fragment_container; the modal has views of its own). */
    public static android.view.View modalContent(android.app.Activity modal) {
        Fragment fragment = ((androidx.fragment.app.FragmentActivity) modal).getSupportFragmentManager()
                .findFragmentById(io.aida.plato.app.R.id.fragment_container);
        return fragment == null ? null : fragment.getView();
    }

    /** The stand-in's seed with one collection's items replaced (JSON array text), as a temporary file. */
    public static Path seedWith(String collection, String items) throws Exception {
        return seedEdited(seed -> seed.getAsJsonObject("collections").add(collection, JsonParser.parseString(items)));
    }

    /** The stand-in's seed as the edit leaves it, as a temporary file. */
    public static Path seedEdited(java.util.function.Consumer<JsonObject> edit) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/stubserver/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        Path file = Files.createTempFile("edited-seed", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A picture handed to another app: a content Uri of the app's FileProvider (its authority is the package name),
     * which another app can read (a file Uri throws on Android 7 and later), and it reads back as an image.
     */
    public static void assertSharedThroughProvider(Uri stream) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName(), stream.getAuthority());
        try (InputStream image = app.getContentResolver().openInputStream(stream)) {
            assertNotNull(BitmapFactory.decodeStream(image));
        }
    }

    /**
     * Runs the main looper until the condition holds or maxMillis pass; returns whether it held. Meanwhile it wakes
     * Ion's network thread each round: AndroidAsync's reactor can miss a wakeup and sleep in select() with a request
     * in its queue until something else wakes it (koush/AndroidAsync#674; more often on a loaded machine), which left
     * a fetch without an answer for its whole wait.
     */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < maxMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            com.koushikdutta.ion.Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> { });
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
