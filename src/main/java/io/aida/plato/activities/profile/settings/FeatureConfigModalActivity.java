/*
 * Opens one feature's configuration in a modal screen. The caller must supply a "feature_id"
 * intent extra. onCreate stores it in featureId, and createFragment passes it, together with the
 * level, to a NewSlotFragment that is placed in fragment_container. onResume then calls
 * requestContent on that fragment each time, and closeModal finishes with a fade-in and
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.profile.settings;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;
import app.features.NewSlotFragment;
import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.ModalActivity;

public final class FeatureConfigModalActivity extends ModalActivity {

    private BaseStarterFragment contentFragment;
    /**
     * Must be assigned before createFragment is called, since the fragment's arguments copy its
     * value at that moment.
     */
    private String featureId;

    private final BaseStarterFragment createFragment() {
        NewSlotFragment newSlotFragment = new NewSlotFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        // Uses the same "feature_id" key that onCreate reads from the intent.
        bundle.putString("feature_id", featureId);
        newSlotFragment.setArguments(bundle);
        return newSlotFragment;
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
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so this call also throws a
        // NullPointerException in that case.
        String string = extras.getString("feature_id");
        // the feature id extra is required
        if (string == null) {
            throw new NullPointerException();
        }
        // This assignment happens before the fragment is created, so the fragment never gets a
        // null id.
        this.featureId = string;

        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = createFragment();
        // replace swaps out any fragment already in the container; the commit is applied after
        // onCreate returns.
        transaction.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, contentFragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentFragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        // Shares the "profile.labels.settings" title key with the other two settings modals.
        return this.getLocaliser().getString("profile.labels.settings");
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
    }
}
