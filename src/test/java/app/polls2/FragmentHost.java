package app.polls2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.OrganisationLevel;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

/**
 * Test support (P16, after P05's FeatureTabHost): shows a feature's home-tab fragment the way the home tabs do (the factory's arguments: level,
 * "feature_id", "feature_type"; then requestContent() when the tab is selected) in a plain activity, and runs the
 * main looper with real time going on until what the test waits for shows.
 */
public final class FragmentHost {
    public static final OrganisationLevel LEVEL = OrganisationLevel.forOrganisation("1", "1", "1");

    private FragmentHost() {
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
