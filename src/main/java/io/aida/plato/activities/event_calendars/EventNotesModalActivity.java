/*
 * Shows the notes for one event in a modal. onCreate stores the intent extras, builds an
 * EventNotesFragment whose arguments carry the level plus the "event" and "feature_id" strings,
 * and replaces the fragment container with it. The same fragment is reused on every onResume to
 * call requestContent. Any activity result delivered here is passed on to it, so the fragment can
 * handle results of screens it started. The three navigation methods are empty.
 */
package io.aida.plato.activities.event_calendars;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import kotlin.jvm.internal.Intrinsics;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.ModalActivity;

public final class EventNotesModalActivity extends ModalActivity {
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
     * Unlike the questions and RSVP modals, no default is given, so a missing "title" extra throws
     * rather than showing an empty title.
     */
    @Override
    protected String getFeatureTitle() {
        Bundle extras2 = getExtras2();
        Intrinsics.checkNotNull(extras2);
        String featureTitle = extras2.getString("title");
        Intrinsics.checkNotNull(featureTitle);
        Intrinsics.checkNotNullExpressionValue(featureTitle, "extras!!.getString(\"title\")!!");
        return featureTitle;
    }

    /**
     * Both strings are copied as they are, so a missing key yields a null argument; the bundle
     * from getExtras2 must be non-null or this throws.
     */
    private final BaseStarterFragment createFragment() {
        EventNotesFragment fragment = new EventNotesFragment();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded after the base class handles it; fragment is already set because onCreate runs
        // before any result is delivered.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before createFragment, which reads its values through getExtras2.
        setExtras(getIntent().getExtras());

        FragmentManager fm = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fm, "supportFragmentManager");
        FragmentTransaction transaction = fm.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        BaseStarterFragment baseFragment = createFragment();
        this.fragment = baseFragment;
        Intrinsics.checkNotNull(baseFragment);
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
}
