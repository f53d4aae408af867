package app.polls2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.function.BooleanSupplier;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;

/**
 * Test support (P16): the former copy of P05's FeatureTabHost, kept as a name for tests that still use it; everything
 * is FeatureTabHost's.
 */
public final class FragmentHost {
    public static final OrganisationLevel LEVEL = FeatureTabHost.LEVEL;

    private FragmentHost() {
    }

    public static Bundle arguments(String featureId, String featureType) {
        return FeatureTabHost.arguments(featureId, featureType);
    }

    /** Adds the fragment to a new activity and selects it as a tab would (requestContent). */
    public static AppCompatActivity show(BaseStarterFragment fragment) {
        return FeatureTabHost.show(fragment);
    }

    /** Runs the main looper until the condition holds or maxMillis pass; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        return FeatureTabHost.waitFor(condition, maxMillis);
    }
}
