package io.aida.plato.activities.chats;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.ItemCallback;
import app.feature.ResultCallback;
import app.feature.UserService;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import stubserver.StubServer;

/**
 * Test support (P10): the stand-in server, the organisation in the cache and a logged-in user, as the start
 * leaves them; the main looper run with real time going on; views found by their text; the server asked directly.
 */
final class ChatHost {
    final StubServer server;
    final Application app;
    final OrganisationLevel level;

    ChatHost() throws Exception {
        server = StubServer.start(0);
        System.setProperty("plato.base_url", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        level = AppConfig.getDefaultLevel();
        // The app gets Picasso's context from PicassoProvider (manifest), which Robolectric does not start.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(app).build());
        } catch (IllegalStateException alreadySet) {
            // another test of this run set it
        }
    }

    void stop() {
        System.clearProperty("plato.base_url");
        server.stop();
    }

    /** The organisation fetched into the cache and the user logged in, as the start does them. */
    User2 login(String email, String password) throws InterruptedException {
        AtomicReference<Network> organisation = new AtomicReference<>();
        level.openCache(app).fetchOrganisation(new ResultCallback<Network>() {
            @Override public void onError(List<String> list) {}
            @Override public void onSuccess(Network network) { organisation.set(network); }
        });
        waitFor(() -> organisation.get() != null, 15000);
        assertNotNull("the organisation was fetched", organisation.get());
        AtomicReference<User2> loggedIn = new AtomicReference<>();
        new UserService(app, level).loginWithEmail(email, password, new ItemCallback<User2>() {
            @Override public void onFailure(int code, List<String> errors) {}
            @Override public void onSuccess(int code, User2 user) { loggedIn.set(user); }
        });
        waitFor(() -> loggedIn.get() != null, 15000);
        assertNotNull("the user logged in", loggedIn.get());
        return loggedIn.get();
    }

    /** Runs the main looper until the condition holds or maxMillis pass; returns whether it held. */
    static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < maxMillis) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The next activity the app started, waited for. */
    Intent awaitStarted() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app started no activity", intent);
        return intent;
    }

    /** The shown TextView with this text under root, or null. */
    static TextView findText(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A request to the server with the logged-in user's token (form body or none), answered as text. */
    String call(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(level.jsonUrl(path)).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", PreferenceStore.getAttendeeToken(app, level));
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A GET to the server with the logged-in user's token, as a JSON array. */
    JSONArray getArray(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(level.jsonUrl(path)).openConnection();
        connection.setRequestProperty("Authorization", PreferenceStore.getAttendeeToken(app, level));
        try (InputStream in = connection.getInputStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
