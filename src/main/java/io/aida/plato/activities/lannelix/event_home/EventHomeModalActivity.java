/*
 * Shows an event home screen inside a modal. onCreate copies the launching intent's extras into
 * the base class's store, builds an EventHomeFragment carrying the current level and any
 * "forward_to" value, and swaps it into the fragment container. Each resume asks that fragment to
 * load its content, and activity results are passed on to it. The title comes from the "title"
 * extra, and closing finishes with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.lannelix.event_home;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.pair.EventHomeFragment;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

public final class EventHomeModalActivity extends ModalActivity {
    private BaseStarterFragment contentFragment;

    /**
     * Called once from onCreate. When no extras were stored, "forward_to" is put as null instead
     * of being left out.
     */
    private final BaseStarterFragment createFragment() {
        EventHomeFragment fragment = new EventHomeFragment();

        Bundle parameters = new Bundle();
        LevelBundleKt.putLevel(parameters, getLevel());
        Bundle extras = getExtras();
        parameters.putString("forward_to", extras == null ? null : extras.getString("forward_to"));

        fragment.setArguments(parameters);

        return fragment;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onScreenResumed() {

    }

    @Override
    public void applyTheme() {

    }

    @Override
    protected void onActionTriggered() {
        // A triggered action only re-enables the modal's actions; nothing else runs.
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        // Runs right after finish() so the exit uses these animations instead of the default
        // transition.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // contentFragment is set in onCreate, which comes before any result can be delivered. The
        // null check fails fast otherwise.
        Fragment fragment = contentFragment;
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
        Bundle extras = getIntent().getExtras();
        // Must be stored before createFragment runs, because createFragment reads "forward_to"
        // through getExtras.
        setExtras(extras);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = createFragment();
        Intrinsics.checkNotNull(contentFragment);
        // The commit is asynchronous, so the fragment attaches a little later. The modal's action
        // button is then hidden.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, contentFragment).commit();
        hideActionButton();

    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = contentFragment;
        Intrinsics.checkNotNull(fragment);
        // Runs on every resume, so content is requested again each time the modal returns to the
        // foreground.
        fragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        Bundle bundle = getExtras();
        Intrinsics.checkNotNull(bundle);
        // A missing "title" key gives an empty title. A null extras bundle fails the check above
        // instead.
        String titleString = bundle.getString("title", "");
        Intrinsics.checkNotNullExpressionValue(titleString, "extras!!.getString(\"title\", \"\")");
        return titleString;
    }

}
