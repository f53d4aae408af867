/*
 * Hosts the profile editor in a modal screen. onCreate reads the post_login flag from the extras,
 * builds a ProfileEditFragment whose arguments carry the level and that flag, and mounts it in
 * fragment_container. When the flag is true, the close button is hidden as well as the action
 * button. Later lifecycle calls go to the stored fragment: onResume asks it for content, and
 * onActivityResult forwards results to it.
 */
package io.aida.plato.activities.profile;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;
import io.aida.plato.activities.navigation.ModalActivity;

public final class EditProfileModalActivity extends ModalActivity {

    private ProfileEditFragment contentFragment;
    /**
     * Read from the extras in onCreate before createFragment runs, because createFragment copies
     * it into the fragment's arguments.
     */
    private boolean postLogin;

    private final ProfileEditFragment createFragment() {
        ProfileEditFragment profileEditFragment = new ProfileEditFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        // Stored under the same "post_login" key it was read from, so the fragment gets the flag
        // unchanged.
        bundle.putBoolean("post_login", postLogin);
        profileEditFragment.setArguments(bundle);
        return profileEditFragment;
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
    protected void closeModal() {
        this.finish();
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
    }

    /**
     * Unlike the other modal activities shown here, this one does nothing when the action is
     * triggered; the action button is also hidden in onCreate.
     */
    @Override
    protected void onActionTriggered() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the fragment without checking requestCode. contentFragment is
        // already set here because onCreate runs before any result is delivered.
        contentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Edit your profile");

        Bundle extras2 = this.getExtras();
        // Bundle.getBoolean returns false when the key is absent, so without the extra the editor
        // opens with the close button shown.
        this.postLogin = extras2.getBoolean("post_login");
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = createFragment();
        transaction.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, contentFragment).commit();
        this.hideActionButton();
        // With postLogin true, both the action and close buttons are hidden, so closeModal is not
        // reachable through the close button.
        if (postLogin)
            hideCloseButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Content is requested on every resume, including the return from an activity whose result
        // was just forwarded above.
        contentFragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        return this.getLocaliser().getString("edit_profile.action");
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
    }
}
