/*
 * Shows a report-selection screen inside a modal. onCreate copies the intent extras into the base
 * class and builds a BelviVexSelectionFragment that carries the level and the feature id. It puts
 * that fragment into the fragment container and keeps a reference to it. Each onResume then asks
 * the kept fragment to request its content. The action button is hidden, and closing finishes the
 * activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.reports;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import app.belvivex.BelviVexSelectionFragment;
import app.util.LevelBundleKt;

public final class CustomerReportSelectionModalActivity extends ModalActivity {
    /**
     * Assigned in onCreate, which runs before onResume, so requestContent always finds a fragment
     * here.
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
        return "Select Report";
    }

    @Override
    public void onScreenResumed() {
    }

    // Builds the content fragment, passing on the level and the feature id.
    private BaseStarterFragment createFragment() {
        BaseStarterFragment fragment = new BelviVexSelectionFragment();
        Bundle arguments = new Bundle();
        LevelBundleKt.putLevel(arguments, this.getLevel());
        Bundle extras = this.getExtras();
        arguments.putString("feature_id", extras.getString("feature_id"));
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
        this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before createFragment, which reads the feature id back through getExtras. The
        // intent has to carry extras. A missing "feature_id" key passes null on to the fragment.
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
        // Runs on every resume, not just the first, so content is requested again each time the
        // modal returns to the front.
        fragment.requestContent();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }
}
