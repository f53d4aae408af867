/*
 * Shows an event registration form inside a modal. onCreate stores the intent extras, builds an
 * EventRegistrationFragment that only receives the current level, and puts it in the fragment
 * container. Each resume asks the fragment for content, and activity results go on to it. The
 * title is the "title" extra, and closing finishes with a fade-in and a top-to-bottom exit
 * animation.
 */
package io.aida.plato.activities.lannelix.event_registration;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import event.registration.EventRegistrationFragment;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

public final class EventRegistrationFormModalActivity extends ModalActivity {
    private BaseStarterFragment contentFragment;

    /**
     * Only the level is passed. No intent extras reach the fragment's arguments.
     */
    private final BaseStarterFragment createFragment() {
        EventRegistrationFragment fragment = new EventRegistrationFragment();

        Bundle parameters = new Bundle();
        LevelBundleKt.putLevel(parameters, getLevel());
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
        // Triggering an action just re-enables the modal's actions.
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        // Follows finish() so these animations replace the default exit transition.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = contentFragment;
        // Set in onCreate, so a null here means onCreate never finished; the check fails fast.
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
        // Kept so getFeatureTitle can read "title" later; createFragment does not use them.
        setExtras(extras);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = createFragment();
        Intrinsics.checkNotNull(contentFragment);
        // Replaces whatever the container holds. The commit is asynchronous, and the action button
        // is hidden afterwards.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, contentFragment).commit();
        hideActionButton();

    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = contentFragment;
        Intrinsics.checkNotNull(fragment);
        // Called on every resume, not only the first, so the form's content is requested again
        // after returning.
        fragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        Bundle bundle = getExtras();
        Intrinsics.checkNotNull(bundle);
        // An absent "title" yields an empty title, but a missing extras bundle fails the check
        // above.
        String titleString = bundle.getString("title", "");
        Intrinsics.checkNotNullExpressionValue(titleString, "extras!!.getString(\"title\", \"\")");
        return titleString;
    }

}
