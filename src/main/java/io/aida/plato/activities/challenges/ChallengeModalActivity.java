/*
 * Shows one challenge in a modal screen by hosting a task-list fragment. onCreate parses the
 * challenge from the intent's "challenge" JSON string before it builds the fragment, because the
 * fragment is made from that model. The stored fragment is asked for content in onResume, and the
 * challenge supplies the modal's title. Closing finishes the activity with a fade-in and a
 * top-to-bottom exit animation.
 */
package io.aida.plato.activities.challenges;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.challenge.ChallengeTasksFragment;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Challenge;

import app.ui.base.BaseStarterFragment;

import app.json.JsonHelper;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ChallengeModalActivity extends ModalActivity {

    private BaseStarterFragment fragment;
    private Challenge challenge;

    /**
     * Puts the level, the parsed challenge's toString() text and the feature_id read through
     * getExtras() into the fragment's arguments. It reads the challenge field, so it is only
     * called after parsing in onCreate.
     */
    private final BaseStarterFragment createFragment() {
        BaseStarterFragment fragment = new ChallengeTasksFragment();
        Bundle args = new Bundle();
        LevelBundleKt.putLevel(args, getLevel());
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
        String challengeJsonString = extras.getString("challenge");
        // A missing "challenge" extra throws a NullPointerException here, before any parsing. A
        // missing extras bundle already fails on the getString call above.
        Intrinsics.checkNotNull(challengeJsonString);
        Intrinsics.checkNotNullExpressionValue(challengeJsonString, "extras!!.getString(\"challenge\")!!");
        JSONObject challengeJSONObject = helper.parseObject(challengeJsonString);
        this.challenge = new Challenge(challengeJSONObject);

        FragmentManager manager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        BaseStarterFragment fragment = this.createFragment();
        this.fragment = fragment;
        Intrinsics.checkNotNull(fragment);
        // replace drops any fragment already in fragment_container. savedInstanceState is not
        // checked, so a recreated activity also gets a fresh fragment. commit only schedules the
        // change; it does not run at once.
        transaction.replace(io.aida.plato.org.R.id.fragment_container, fragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.fragment;
        Intrinsics.checkNotNull(fragment);
        // onResume always follows onCreate, so the field is set when this first runs. Content is
        // requested again on each later resume.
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
        Challenge challenge = this.challenge;
        // Throws if called before onCreate has parsed the challenge.
        Intrinsics.checkNotNull(challenge);
        return challenge.getTitle();
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org.R.layout.feature_modal;
    }
}
