/*
 * Hosts a QR-code challenge fragment for one task of a challenge in a modal screen. onCreate
 * parses the task and its parent challenge from the intent's "challenge_task" and "challenge" JSON
 * strings. Only then does it build the fragment, which needs both models. The fragment reference
 * is kept for onResume to request content, and the task's title is used as the modal title.
 * Closing finishes the activity with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.challenges.qrcode;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import app.challenge2.QrChallengeFragment;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;

import app.ui.base.BaseStarterFragment;

import app.json.JsonHelper;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTaskQrCodeModalActivity extends ModalActivity {

    private BaseStarterFragment fragment;
    private ChallengeTask challengeTask;
    private Challenge challenge;

    /**
     * Fills the fragment's arguments with the level, both models' toString() text under the keys
     * they arrived with, and the feature_id obtained through getExtras(). Both model fields must
     * already be set.
     */
    private final BaseStarterFragment createFragment() {
        BaseStarterFragment fragment = new QrChallengeFragment();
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
        // A missing task string throws a NullPointerException before parsing. The "challenge"
        // string below gets the same check.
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
        // replace discards any fragment in fragment_container, including one restored on
        // recreation, since savedInstanceState is unused. The commit is only scheduled.
        transaction.replace(io.aida.plato.org.R.id.fragment_container, fragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        // onCreate always runs first, so the field is set here. Each later resume asks for content
        // again.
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
        // Throws if called before the task is parsed in onCreate.
        Intrinsics.checkNotNull(challengeTask);
        return challengeTask.getTitle();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org.R.layout.feature_modal;
    }
}
