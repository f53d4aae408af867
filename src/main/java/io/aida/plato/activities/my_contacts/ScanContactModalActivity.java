/*
 * Shows a contact-scanning screen inside a modal. createFragment builds a ScanContactFragment with
 * the current level and the "feature_id" taken from the base class's extras. onCreate commits it
 * into the fragment container and hides the action button. Each resume asks the fragment for
 * content. The title is empty, and closing finishes with a fade-in and a top-to-bottom exit
 * animation.
 */
package io.aida.plato.activities.my_contacts;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.contacts.ScanContactFragment;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ScanContactModalActivity extends ModalActivity {
    private BaseStarterFragment contentFragment;

    private final BaseStarterFragment createFragment() {
        BaseStarterFragment fragment = new ScanContactFragment();

        Bundle parameters = new Bundle();
        LevelBundleKt.putLevel(parameters, getLevel());
        // getExtras() is dereferenced directly. A missing "feature_id" key passes null.
        parameters.putString("feature_id", getExtras().getString("feature_id"));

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
    protected void onActionTriggered() {
        // Triggering an action just re-enables the actions.
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        // Placed after finish() so the exit uses these animations.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    public void applyTheme() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = this.createFragment();
        Intrinsics.checkNotNull(contentFragment);
        // replace leaves only this fragment in the container. The commit runs asynchronously.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, contentFragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.contentFragment;
        Intrinsics.checkNotNull(fragment);
        // Runs on every resume, not only the first, so content is requested again.
        fragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        // The modal is shown without a title.
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }
}
