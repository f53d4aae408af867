package io.aida.plato.activities.chats;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature2.FeatureTabHost;

/**
 * Test support for the chats tests, on FeatureTabHost's server and signed-in user: the next screen the app
 * started, views found by their text, the server asked directly.
 */
final class ChatHost {
    final Application app = RuntimeEnvironment.getApplication();
    final OrganisationLevel level = FeatureTabHost.LEVEL;

    /** The next activity the app started, waited for. */
    Intent awaitStarted() throws InterruptedException {
        FeatureTabHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 15000);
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
        return new JSONArray(FeatureTabHost.serverGet(level, path));
    }
}
