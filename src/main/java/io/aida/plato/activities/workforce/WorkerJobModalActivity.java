/*
 * Shows a job's details to a worker in a modal by hosting a JobDetailFragment. onCreate stores the
 * extras, parses the "item" extra from JSON into a Job, installs the fragment and hides the action
 * button. The fragment receives the level, feature id, item JSON and item id, and it reloads its
 * content on every resume.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Job;

import app.jobs.JobDetailFragment;
import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

public final class WorkerJobModalActivity extends ModalActivity {

    private BaseStarterFragment fragment;

    /**
     * Must run after setExtras in onCreate; "item" and "item_id" are passed unchanged, so the
     * fragment gets null for any that are missing.
     */
    private BaseStarterFragment createFragment() {
        JobDetailFragment fragment = new JobDetailFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        bundle.putString("feature_id", getExtras().getString("feature_id"));
        bundle.putString("item", getExtras().getString("item"));
        bundle.putString("item_id", getExtras().getString("item_id"));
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
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExtras(getIntent().getExtras());

        String itemJson = getExtras().getString("item");
        Job item = new Job(JsonHelper.INSTANCE.parseObject(itemJson));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment = createFragment();
        // replace removes any fragment already in the container, so a recreated activity ends up
        // with one new fragment.
        fragmentTransaction.replace(io.aida.plato.app.R.id.fragment_container, fragment).commit();
        hideActionButton();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is assigned in onCreate, which always precedes onResume, so content is
        // requested each time the screen returns.
        fragment.requestContent();
    }

    @Override
    public void initViews() {}

    @Override
    public void onScreenResumed() {}

    @Override
    public void applyTheme() {}

}
