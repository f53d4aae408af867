/*
 * Shows a job-rating screen in a modal by hosting a JobRatingFragment titled "Rate". onCreate
 * copies the intent extras, installs the fragment in the container and hides the action button.
 * The fragment gets the level plus the feature id, job and job id extras, and it reloads its
 * content on every resume.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import app.jobs.JobRatingFragment;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

public final class CustomerJobRatingModalActivity extends ModalActivity {

    private BaseStarterFragment fragment;

    /**
     * Must run after setExtras in onCreate, because every argument is read from the stored extras;
     * missing keys give null.
     */
    private BaseStarterFragment createFragment() {
        JobRatingFragment fragment = new JobRatingFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        bundle.putString("feature_id", getExtras().getString("feature_id"));
        bundle.putString("job", getExtras().getString("job"));
        bundle.putString("job_id", getExtras().getString("job_id"));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        // The action button is hidden in onCreate, so this only re-enables the modal's actions.
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        // Called right after finish so the closing transition uses these two animations instead of
        // the default.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected String getFeatureTitle() {
        return "Rate";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExtras(getIntent().getExtras());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment = createFragment();
        // replace removes any fragment already in the container, including one restored after
        // recreation.
        fragmentTransaction.replace(io.aida.plato.app.R.id.fragment_container, fragment).commit();
        hideActionButton();

    }

    @Override
    public void initViews() {}

    @Override
    public void onScreenResumed() {}

    @Override
    public void applyTheme() {}

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is assigned in onCreate, which always runs before onResume, so it is set
        // here.
        fragment.requestContent();
    }

}
