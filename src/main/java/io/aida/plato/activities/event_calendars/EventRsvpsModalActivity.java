/*
 * Shows the RSVPs for one event in a modal, built the same way as the notes and questions modals.
 * Intent extras are stored in onCreate, and an RsvpFragment gets the level plus "event" and
 * "feature_id" as arguments and replaces the fragment container. The action button is hidden. The
 * fragment reference is kept so each onResume asks it for content again.
 */
package io.aida.plato.activities.event_calendars;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.agenda.filter.RsvpFragment;
import kotlin.jvm.internal.Intrinsics;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.ModalActivity;

public final class EventRsvpsModalActivity extends ModalActivity {

    /**
     * Non-null from onCreate onward; onResume dereferences it with no fallback.
     */
    private BaseStarterFragment fragment;

    public void setupNavigation() {
    }

    public void updateNavigation() {
    }

    public void clearNavigation() {
    }

    @Override
    public void applyTheme() {
    }

    /**
     * Returns a new fragment on each call; onCreate calls it once per activity instance, so a
     * recreated activity builds and commits a new one.
     */
    private final BaseStarterFragment createFragment() {
        RsvpFragment fragment = new RsvpFragment();
        Bundle args = new Bundle();
        LevelBundleKt.putLevel(args, getLevel());
        Bundle extras2 = getExtras2();
        Intrinsics.checkNotNull(extras2);
        String event = extras2.getString("event");
        args.putString("event", event);
        Bundle extras22 = getExtras2();
        Intrinsics.checkNotNull(extras22);
        String feature_id = extras22.getString("feature_id");
        args.putString("feature_id", feature_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExtras(getIntent().getExtras());

        FragmentManager fm = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fm, "supportFragmentManager");
        FragmentTransaction transaction = fm.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        BaseStarterFragment baseFragment = createFragment();
        this.fragment = baseFragment;
        Intrinsics.checkNotNull(baseFragment);
        // replace removes whatever fragment the container already holds, such as one restored from
        // saved state, so only this instance stays attached there.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, baseFragment).commit();

        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment baseStarterFragment = this.fragment;
        Intrinsics.checkNotNull(baseStarterFragment);
        baseStarterFragment.requestContent();
    }

    /**
     * Defaults to an empty string, so an absent "title" gives a blank title instead of an
     * exception; a null extras bundle still throws.
     */
    @Override
    protected String getFeatureTitle() {
        Bundle extras2 = getExtras2();
        Intrinsics.checkNotNull(extras2);
        String featureTitle = extras2.getString("title", "");
        Intrinsics.checkNotNullExpressionValue(featureTitle, "extras!!.getString(\"title\", \"\")");
        return featureTitle;
    }
}
