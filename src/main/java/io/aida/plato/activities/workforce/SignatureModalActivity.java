/*
 * Shows a signature screen for a job in a modal by hosting a SignatureFragment, titled by the
 * localised "job_notes.action" string. onCreate stores the extras, parses the "item" extra from
 * JSON into a Job, installs the fragment and hides the action button. The fragment gets the level,
 * feature id and raw item JSON, and it reloads its content on every resume.
 */
package io.aida.plato.activities.workforce;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Job;

import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

public final class SignatureModalActivity extends ModalActivity {

    private BaseStarterFragment fragment;

    /**
     * Must run after setExtras in onCreate, because both ids and the item come from the stored
     * extras; missing keys give null.
     */
    private BaseStarterFragment createFragment() {
        SignatureFragment fragment = new SignatureFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        bundle.putString("feature_id", getExtras().getString("feature_id"));
        bundle.putString("item", getExtras().getString("item"));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        // With the action button hidden in onCreate, this only re-enables the modal's actions.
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
        return getLocaliser().getString("job_notes.action");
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
        // replace removes any fragment already in the container, including one restored after
        // recreation.
        fragmentTransaction.replace(io.aida.plato.app.R.id.fragment_container, fragment).commit();
        hideActionButton();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has assigned the fragment, on each return to the foreground.
        fragment.requestContent();
    }

    @Override
    public void initViews() {}

    @Override
    public void onScreenResumed() {}

    @Override
    public void applyTheme() {}
}
