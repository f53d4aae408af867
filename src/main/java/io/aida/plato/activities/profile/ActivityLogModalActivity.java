/*
 * Shows the activity log in a modal screen. onCreate builds an ActivityLogFragment, passes it this
 * activity's level as an argument, puts it in fragment_container of the feature_modal layout, and
 * keeps it in contentFragment. Each onResume then calls requestContent on that fragment, which
 * relies on onCreate having run first; the Android lifecycle guarantees that order. closeModal
 * finishes the activity with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.profile;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.briefcase.ActivityLogFragment;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.ModalActivity;

public final class ActivityLogModalActivity extends ModalActivity {

    /**
     * Assigned only in onCreate and read in onResume, so it is null until onCreate runs.
     */
    private BaseStarterFragment contentFragment;

    private final BaseStarterFragment createFragment() {
        ActivityLogFragment activityLogFragment = new ActivityLogFragment();
        Bundle bundle = new Bundle();
        // The level is the only argument the fragment receives from this activity.
        LevelBundleKt.putLevel(bundle, getLevel());
        activityLogFragment.setArguments(bundle);
        return activityLogFragment;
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
        // Called right after finish so these two animations replace the default close transition.
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = createFragment();
        // commit() runs the transaction asynchronously, so the fragment attaches after onCreate
        // returns. replace removes any fragment already in the container, including one restored
        // after recreation.
        transaction.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, contentFragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so content is requested again each time the
        // screen returns to the foreground.
        contentFragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        return this.getLocaliser().getString("profile.labels.activity_log");
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
    }

}
