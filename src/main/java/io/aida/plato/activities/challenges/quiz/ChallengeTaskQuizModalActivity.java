/*
 * Hosts the quiz fragment for one challenge task in a modal screen. onCreate turns the
 * "challenge_task" and "challenge" JSON strings from the intent into model objects, then builds
 * the fragment from both. Parsing must therefore come before createFragment. The stored fragment
 * is asked for content on each resume, and the task's title becomes the modal title. Closing
 * finishes the activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.challenges.quiz;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import quiz.QuizTaskFragment;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import app.ui.base.BaseStarterFragment;

import app.json.JsonHelper;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTaskQuizModalActivity extends ModalActivity {


    private BaseStarterFragment fragment;
    private ChallengeTask challengeTask;
    private Challenge challenge;

    /**
     * Creates a QuizTaskFragment with the level, both models' toString() text under their incoming
     * keys, and the feature_id read through getExtras(). The cast lets it be held in the shared
     * BaseStarterFragment field.
     */
    private final BaseStarterFragment createFragment() {
        QuizTaskFragment fragment = new QuizTaskFragment();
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
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.org.R.anim.top_to_bottom_exit);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        JsonHelper helper = JsonHelper.INSTANCE;
        String taskJsonString = extras.getString("challenge_task");
        // The task string is required; if it is absent a NullPointerException is thrown before
        // parsing, and the challenge string is checked the same way.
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
        // replace removes whatever fragment is in fragment_container, also after recreation,
        // because savedInstanceState is not checked. The commit is scheduled, not immediate.
        transaction.replace(io.aida.plato.org.R.id.fragment_container, fragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.fragment;
         Intrinsics.checkNotNull(fragment);
        // First reached just after onCreate, when fragment is already set. Content is requested
        // again on every later resume.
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
