/*
 * Hosts a JobFormFragment in a modal for editing a job's extra fields, titled by the "title"
 * extra. onCreate stores the extras and the title, installs the fragment and hides the action
 * button. Results from other activities go to the fragment first and then to the base class, and
 * the fragment reloads its content on every resume.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

public final class EditAdditionalJobFieldsActivity extends ModalActivity {
    private BaseStarterFragment fragment;
    /**
     * Read in onCreate with an empty default, so getFeatureTitle returns a non-null value even
     * when the extra is missing.
     */
    private String title;

    private BaseStarterFragment createFragment() {
        JobFormFragment fragment = new JobFormFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        bundle.putString("feature_id", getExtras().getString("feature_id"));
        bundle.putString("job", getExtras().getString("job"));
        // Both booleans are false when their extras are absent; "job_transition" passes through as
        // a string and is null when missing.
        bundle.putBoolean("is_customer", getExtras().getBoolean("is_customer", false));
        bundle.putString("job_transition", getExtras().getString("job_transition"));
        bundle.putBoolean("select_store", getExtras().getBoolean("select_store"));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected String getFeatureTitle() {
        return title;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment sees the result before the base class does, so results for requests it made
        // reach it even though they are delivered to this activity.
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExtras(getIntent().getExtras());
        title = getExtras().getString("title", "");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Created after setExtras, since createFragment reads every argument from the stored
        // extras.
        fragment = createFragment();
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
        // Runs on each return to the foreground, for example after another activity returns its
        // result, so the form content is requested again.
        fragment.requestContent();
    }


}
