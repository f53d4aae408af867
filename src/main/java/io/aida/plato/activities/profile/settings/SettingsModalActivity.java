/*
 * Shows the settings screen in a modal. onCreate creates a SettingsFragment with this activity's
 * level as its only argument, mounts it in fragment_container of the feature_modal layout, and
 * hides the action button. onResume calls requestContent on that same fragment each time the
 * activity resumes. The title is localised under "profile.labels.settings", the same key the
 * feature settings modals use.
 */
package io.aida.plato.activities.profile.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.features.SettingsFragment;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.ModalActivity;

public final class SettingsModalActivity extends ModalActivity {

    /**
     * Assigned in onCreate before onResume reads it, an order the Android lifecycle guarantees.
     */
    private BaseStarterFragment contentFragment;

    private final BaseStarterFragment createFragment() {
        SettingsFragment settingsFragment = new SettingsFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        // Arguments are set before the fragment is added to the transaction, so they are in place
        // when it attaches.
        settingsFragment.setArguments(bundle);
        return settingsFragment;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void applyTheme() {

    }

    @Override
    public void onScreenResumed() {

    }

    @Override
    protected void onActionTriggered() {
        this.enableActions();
    }

    @Override
    protected void closeModal() {
        this.finish();
        // Placed right after finish so the given fade-in and top-to-bottom exit animations take
        // effect.
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = createFragment();
        // The transaction commits asynchronously, and replace drops any fragment already in
        // fragment_container.
        transaction.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, contentFragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so content is requested again each time the screen is shown.
        contentFragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        return this.getLocaliser().getString("profile.labels.settings");
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
    }

}
