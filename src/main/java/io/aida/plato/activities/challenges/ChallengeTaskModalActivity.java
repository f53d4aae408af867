/*
 * Shows one task of a challenge in a modal screen. onCreate parses both the task and its parent
 * challenge from JSON strings in the intent extras, then builds a task fragment from the two
 * models. createFragment reads both fields, so it must run after both are parsed. The fragment is
 * kept so onResume can ask it for content, and the modal title comes from the task rather than the
 * challenge. Closing finishes the activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.challenge.ChallengeTaskFragment;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import app.ui.base.BaseStarterFragment;

import app.json.JsonHelper;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTaskModalActivity extends ModalActivity {

    private BaseStarterFragment fragment;
    private ChallengeTask challengeTask;
    private Challenge challenge;

    /**
     * Arguments carry the level, both models as toString() text under the same keys they arrived
     * with, and the feature_id taken through getExtras().
     */
    private final BaseStarterFragment createFragment() {
        BaseStarterFragment fragment = new ChallengeTaskFragment();
        Bundle args = new Bundle();
        LevelBundleKt.putLevel(args, getLevel());
        args.putString("challenge_task", challengeTask.toString());
        args.putString("challenge", challenge.toString());
        args.putString("feature_id", getExtras().getString("feature_id"));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        enableActions();
    }

    @Override
    protected void closeModal()
    {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.org.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        JsonHelper helper = JsonHelper.INSTANCE;
        String taskJsonString = extras.getString("challenge_task");
        // Each required extra is checked before it is parsed. A missing "challenge_task" or
        // "challenge" string throws a NullPointerException, and the task is checked first.
        Intrinsics.checkNotNull(taskJsonString);
        Intrinsics.checkNotNullExpressionValue(taskJsonString, "extras!!.getString(\"challenge_task\")!!");
        this.challengeTask = new ChallengeTask(helper.parseObject(taskJsonString));
        String challengeJsonString = extras.getString("challenge");
        Intrinsics.checkNotNull(challengeJsonString);
        Intrinsics.checkNotNullExpressionValue(challengeJsonString, "extras.getString(\"challenge\")!!");
        JSONObject challengeJSONObject = helper.parseObject(challengeJsonString);
        this.challenge = new Challenge(challengeJSONObject);

        FragmentManager manager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        BaseStarterFragment fragment = this.createFragment();
        this.fragment = fragment;
        Intrinsics.checkNotNull(fragment);
        // replace swaps out any fragment already in fragment_container, including one restored
        // after recreation, since savedInstanceState is not consulted. commit only schedules the
        // change.
        transaction.replace(io.aida.plato.org.R.id.fragment_container, fragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        // onResume comes after onCreate, so the field is set by the first call. Content is
        // requested again on every later resume.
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
        // Throws if the title is asked for before onCreate has parsed the task.
        Intrinsics.checkNotNull(challengeTask);
        return challengeTask.getTitle();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org.R.layout.feature_modal;
    }
}
