/*
 * Opens a user profile in a modal. onCreate copies the intent extras, builds a UserProfileFragment
 * whose arguments carry the level and the "user" string, and swaps it into the fragment container.
 * The fragment is kept in a field so that each onResume can call requestContent on it. The title
 * comes from the localiser key "profile.action".
 */
package io.aida.plato.activities.connects;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.adapters.UserProfileFragment;
import kotlin.jvm.internal.Intrinsics;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.ModalActivity;

public final class UserModalActivity extends ModalActivity {
    /**
     * Set once in onCreate; onResume relies on it being non-null, which holds because onCreate
     * always runs before onResume.
     */
    private BaseStarterFragment fragment;

    @Override
    protected String getFeatureTitle() {
        return getLocaliser().getString("profile.action");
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

    /**
     * The "user" value is passed through unchanged, so a missing key puts null into the arguments;
     * only a missing extras bundle throws here.
     */
    private final BaseStarterFragment createFragment() {
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        LevelBundleKt.putLevel(args, getLevel());
        Bundle extras = getExtras();
        Intrinsics.checkNotNull(extras);
        String user = extras.getString("user");
        args.putString("user", user);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before createFragment, which reads "user" back through getExtras().
        setExtras(getIntent().getExtras());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        BaseStarterFragment baseFragment = createFragment();
        Intrinsics.checkNotNull(baseFragment);

        this.fragment = baseFragment;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, baseFragment).commit();

        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment baseStarterFragment = this.fragment;
        Intrinsics.checkNotNull(baseStarterFragment);
        baseStarterFragment.requestContent();
    }
}
