package app.feature2;

import static org.robolectric.Shadows.shadowOf;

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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.config.OrganisationLevel;
import app.feature.ResultCallback;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Network;
import app.util.LevelBundleKt;

/**
 * Test support (P05): shows a feature's home-tab fragment the way the home tabs do (the factory's arguments: level,
 * "feature_id", "feature_type"; then requestContent() when the tab is selected) in a plain activity, and runs the
 * main looper with real time going on until what the test waits for shows.
 */
public final class FeatureTabHost {
    public static final OrganisationLevel LEVEL = OrganisationLevel.forOrganisation("1", "1", "1");

    private FeatureTabHost() {
    }

    public static Bundle arguments(String featureId, String featureType) {
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, LEVEL);
        bundle.putString("feature_id", featureId);
        bundle.putString("feature_type", featureType);
        return bundle;
    }

    /** Adds the fragment to a new activity and selects it as a tab would (requestContent). */
    public static AppCompatActivity show(BaseStarterFragment fragment) {
        // The app's manifest declares Picasso's provider (it hands Picasso the context); Robolectric does not start it.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commitNow();
        fragment.requestContent();
        return activity;
    }

    /**
     * The home tab the app builds for a feature of the organisation the stand-in server serves (as the home screen does:
     * the organisation is fetched and cached, then FeatureFragmentFactory.createFragment picks the fragment by type).
     */
    public static BaseStarterFragment homeTab(String featureId) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Network> organisation = new AtomicReference<>();
        LEVEL.openCache(context).fetchOrganisation(new ResultCallback<Network>() {
            @Override
            public void onSuccess(Network network) {
                organisation.set(network);
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
        if (!waitFor(() -> organisation.get() != null, 15000)) {
            throw new AssertionError("the organisation was not fetched");
        }
        Feature feature = organisation.get().getFeatureById(featureId);
        return (BaseStarterFragment) FeatureFragmentFactory.INSTANCE.createFragment(context, LEVEL, feature);
    }

    /** The stand-in's seed with one collection's items replaced (JSON array text), as a temporary file. */
    public static Path seedWith(String collection, String items) throws Exception {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("collections").add(collection, JsonParser.parseString(items));
        Path file = Files.createTempFile("p05-seed", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs the main looper until the condition holds or maxMillis pass; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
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
}
