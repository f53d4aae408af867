/*
 * Hosts a photo-taking challenge task screen as a modal. onCreate reads the task and its challenge
 * from the launching intent's extras, builds a ChallengeTaskPhotoFragment from them plus the level
 * and feature id, and places it in the fragment container. The fragment reference is kept in a
 * field so later lifecycle calls reach the same instance: onResume asks it for content, and
 * onActivityResult passes it each result before the superclass handles it. Closing finishes the
 * activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.challenges.takephoto;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import app.json.JsonHelper;

import app.ui.base.BaseStarterFragment;

import challenge.photo.ChallengeTaskPhotoFragment;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

public final class ChallengeTaskTakePhotoModalActivity extends ModalActivity {
    private ChallengeTask challengeTask;
    private Challenge challenge;

    private BaseStarterFragment modalFragment;

    /**
     * Builds the fragment's arguments. challengeTask and challenge must already be set by
     * onCreate, because their string forms are stored here under "challenge_task" and "challenge",
     * the same keys onCreate read them from. The feature id is copied through unchanged from
     * getExtras().
     */
    private final BaseStarterFragment createModalFragment() {
        BaseStarterFragment modalFragment = new ChallengeTaskPhotoFragment();
        Bundle extras = new Bundle();
        LevelBundleKt.putLevel(extras, getLevel());
        ChallengeTask challengeTask = this.challengeTask;
        extras.putString("challenge_task", challengeTask.toString());
        Challenge challenge = this.challenge;
        extras.putString("challenge", challenge.toString());
        Bundle intentExtras = getExtras();
        extras.putString("feature_id", intentExtras.getString("feature_id"));
        modalFragment.setArguments(extras);
        return modalFragment;
    }

    @Override
    protected String getFeatureTitle() {
        // The modal's title is the task's own title, so this needs challengeTask parsed in
        // onCreate first.
        ChallengeTask challengeTask = this.challengeTask;
        return challengeTask.getTitle();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected void onActionTriggered() {
        // The action button is hidden in onCreate; if the action still fires, it only closes the
        // modal.
        closeModal();
    }

    @Override
    protected void closeModal() {
        finish();
        // Called right after finish() so this close uses these animations instead of the default
        // transition.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = this.modalFragment;
        // The hosted fragment sees each result before the superclass does.
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        String string = extras.getString("challenge_task");
        this.challengeTask = new ChallengeTask(jsonHelper.parseObject(string));
        String challengeJson = extras.getString("challenge");
        this.challenge = new Challenge(jsonHelper.parseObject(challengeJson));
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Must come after both parses above, since createModalFragment reads both models; the
        // stored reference is what onResume and onActivityResult use.
        this.modalFragment = createModalFragment();
        transaction.replace(io.aida.plato.app.R.id.fragment_container, this.modalFragment).commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment baseStarterFragment = this.modalFragment;
        // Runs on every resume, so the fragment requests its content again each time the modal
        // returns to the foreground.
        baseStarterFragment.requestContent();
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
}
