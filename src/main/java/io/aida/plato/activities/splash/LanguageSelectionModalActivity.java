/*
 * Shows LanguageSelectionFragment inside the modal feature layout, with the current level passed
 * in its arguments. onCreate builds the fragment, places it in fragment_container and hides the
 * close and action buttons. onResume then asks that fragment for its content. Closing finishes the
 * activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.splash;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.launch.LanguageSelectionFragment;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LanguageSelectionModalActivity extends ModalActivity {
    /**
     * Set in onCreate and read in onResume, which throws if it is still null.
     */
    private BaseStarterFragment contentFragment;

    private final LanguageSelectionFragment createFragment() {
        LanguageSelectionFragment languageSelectionFragment = new LanguageSelectionFragment();
        Bundle bundle = new Bundle();
        // Arguments must be set before the fragment is added, so the bundle is filled here, ahead
        // of the transaction.
        LevelBundleKt.putLevel(bundle, getLevel());
        languageSelectionFragment.setArguments(bundle);
        return languageSelectionFragment;
    }

    @Override
    protected String getFeatureTitle() {
        return "";
    }

    @Override
    protected void onActionTriggered() {
    }

    /**
     * Finish comes first, so the override that follows gives the exit animation for this activity.
     */
    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(beginTransaction, "manager.beginTransaction()");
        LanguageSelectionFragment createFragment = createFragment();
        this.contentFragment = createFragment;
        Intrinsics.checkNotNull(createFragment);
        // replace rather than add, so a recreated activity puts its new fragment in place of
        // whatever the container held.
        beginTransaction.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, createFragment).commit();
        showCloseNoToolbar();
        hideCloseButton();
        hideActionButton();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment baseStarterFragment = this.contentFragment;
        Intrinsics.checkNotNull(baseStarterFragment);
        // Content is requested on every resume, so returning to this modal asks the fragment to
        // load it again.
        baseStarterFragment.requestContent();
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
}
