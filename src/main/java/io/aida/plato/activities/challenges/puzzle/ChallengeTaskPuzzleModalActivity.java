/*
 * Hosts the puzzle fragment for a single challenge task in a modal screen. onCreate rebuilds the
 * task and its parent challenge from the "challenge_task" and "challenge" JSON strings in the
 * intent. It then creates the fragment from them, so both fields must be filled before
 * createFragment runs. The fragment is stored for onResume, which asks it for content, and the
 * task's title labels the modal. Dismissal finishes the activity with a fade-in and a
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.challenges.puzzle;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import app.puzzle.PuzzleFragment;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import app.ui.base.BaseStarterFragment;

import app.json.JsonHelper;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTaskPuzzleModalActivity extends ModalActivity {


    private BaseStarterFragment fragment;
    private ChallengeTask challengeTask;
    private Challenge challenge;

    /**
     * Builds a PuzzleFragment whose arguments hold the level, the two models' toString() text
     * under their incoming keys, and the feature_id read through getExtras(). The cast widens it
     * to BaseStarterFragment for the shared field.
     */
    private final BaseStarterFragment createFragment() {
        PuzzleFragment fragment = new PuzzleFragment();
        Bundle args = new Bundle();
        LevelBundleKt.putLevel(args, this.getLevel());
        args.putString("challenge_task", challengeTask.toString());
        args.putString("challenge", challenge.toString());
        args.putString("feature_id", this.getExtras().getString("feature_id"));
        fragment.setArguments(args);
        return (BaseStarterFragment)fragment;
    }


    @Override
    protected void onActionTriggered() {
        this.enableActions();

    }



    @Override
    protected void closeModal()
    {
        this.finish();
        this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.org.R.anim.top_to_bottom_exit);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();

        JsonHelper helper = JsonHelper.INSTANCE;
        String taskJsonString = extras.getString("challenge_task");
        // Throws a NullPointerException when the task string is missing, before parsing. The
        // challenge string is checked the same way below.
        Intrinsics.checkNotNull(taskJsonString);
        Intrinsics.checkNotNullExpressionValue(taskJsonString, "extras!!.getString(\"challenge_task\")!!");
        JSONObject taskJSONObject = helper.parseObject(taskJsonString);
        this.challengeTask = new ChallengeTask(taskJSONObject);

        String challengeJsonString = extras.getString("challenge");
        Intrinsics.checkNotNull(challengeJsonString);
        Intrinsics.checkNotNullExpressionValue(challengeJsonString, "extras.getString(\"challenge\")!!");
        JSONObject challengeJSONObject = helper.parseObject(challengeJsonString);
        this.challenge = new Challenge(challengeJSONObject);

        FragmentManager manager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        BaseStarterFragment fragment = this.createFragment();
        this.fragment = fragment;
        Intrinsics.checkNotNull(fragment);
        // Any fragment already in fragment_container is replaced, also on recreation, because
        // savedInstanceState is ignored. The commit is queued rather than run at once, so the
        // fragment is not yet attached when the action button is hidden.
        transaction.replace(io.aida.plato.org.R.id.fragment_container, fragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        // The first call comes right after onCreate, so fragment is already assigned. Later
        // resumes request content again.
        fragment.requestContent();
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
    protected String getFeatureTitle() {
        ChallengeTask challengeTask = this.challengeTask;
        // Throws if onCreate has not yet parsed the task.
        Intrinsics.checkNotNull(challengeTask);
        return challengeTask.getTitle();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org.R.layout.feature_modal;
    }

}
