/*
 * Shows an add-contact screen inside a modal. createFragment builds an AddContactFragment with the
 * current level and the "feature_id" and "contact" values taken from the base class's extras.
 * onCreate commits it into the fragment container and hides the action button. Each resume asks
 * the fragment for content. The title is empty, and closing finishes with a fade-in and a
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.my_contacts;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.contacts.AddContactFragment;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AddContactModalActivity extends ModalActivity {
    private BaseStarterFragment contentFragment;

    private final BaseStarterFragment createFragment() {
        BaseStarterFragment fragment = new AddContactFragment();

        Bundle parameters = new Bundle();
        LevelBundleKt.putLevel(parameters, getLevel());
        // getExtras() is dereferenced without a check. An absent key puts null under that name.
        parameters.putString("feature_id", getExtras().getString("feature_id"));
        // The contact value is passed on as a raw string, unchanged.
        parameters.putString("contact", getExtras().getString("contact"));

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
        // Triggering an action only re-enables the actions.
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        // Must follow finish() for these animations to replace the default exit.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    public void applyTheme() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getExtras();

        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = this.createFragment();
        // The commit is asynchronous, so the fragment attaches shortly after onCreate returns.
        Intrinsics.checkNotNull(contentFragment);
        transaction.replace(io.aida.plato.app.R.id.fragment_container, contentFragment).commit();
        this.hideActionButton();

    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.contentFragment;
        Intrinsics.checkNotNull(fragment);
        // Called on every resume, so content is requested again each time the modal reappears.
        fragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        // This modal shows no title text.
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }
}
