/*
 * Opens a job report in a modal, using the JobReportFragment from the jobreport package. onCreate
 * saves the intent extras and builds that fragment with the level, the feature id, the report and
 * the report id. It swaps the fragment into the container and holds on to it. onResume asks the
 * held fragment for its content every time. The action button is hidden, and closing finishes the
 * activity with a fade-in enter and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.reports.excel;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseStarterFragment;
import jobreport.JobReportFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import app.util.LevelBundleKt;

import com.facebook.R;

public final class JobReportModalActivity extends ModalActivity {
    /**
     * Set once in onCreate and read in every onResume.
     */
    private BaseStarterFragment fragment;

    @Override
    public void initViews() {
    }

    @Override
    public void applyTheme() {
    }

    @Override
    protected String getFeatureTitle() {
        return "Report";
    }

    @Override
    public void onScreenResumed() {
    }

    // Builds the content fragment, passing on the level, the feature id and the job report.
    private BaseStarterFragment createFragment() {
        JobReportFragment fragment = new JobReportFragment();
        Bundle arguments = new Bundle();
        LevelBundleKt.putLevel(arguments, this.getLevel());
        Bundle extras = this.getExtras();
        arguments.putString("feature_id", extras.getString("feature_id"));
        // The extras are fetched again for each key, but each fetch returns the bundle stored in
        // onCreate. Absent keys become null argument values.
        extras = this.getExtras();
        arguments.putString("job_report", extras.getString("job_report"));
        extras = this.getExtras();
        arguments.putString("job_report_id", extras.getString("job_report_id"));
        fragment.setArguments(arguments);
        return fragment;

    }

    @Override
    protected void onActionTriggered() {
        this.enableActions();
    }

    @Override
    protected void closeModal() {
        this.finish();
        // The fade-in resource comes from the com.facebook R class, and the exit animation from
        // the app's own resources.
        this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to precede createFragment, which reads all three keys back through getExtras.
        // Intents without extras cannot be handled.
        this.setExtras(this.getIntent().getExtras());
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        BaseStarterFragment fragment = this.createFragment();
        this.fragment = fragment;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, fragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.fragment;
        // Content is re-requested on each resume rather than only once after creation.
        fragment.requestContent();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }
}
