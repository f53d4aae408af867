/*
 * Shows a leaderboard for one team in a modal screen. onCreate keeps the "feature_id" extra and
 * rebuilds a Member from the optional "team" JSON extra. It then places a MultiLeaderboardFragment
 * into fragment_container with the level, feature id, team and a from_team_filter flag. Each
 * onResume asks that fragment to request its content, and the team's name, or an empty string,
 * becomes the title.
 */
package io.aida.plato.activities.leaderboards;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import kotlin.jvm.internal.Intrinsics;

import app.json.JsonHelper;

import app.ui.base.BaseStarterFragment;

import app.ranking.MultiLeaderboardFragment;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Member;

public final class LeaderboardModalActivity extends ModalActivity {
    private String featureId;
    private BaseStarterFragment contentFragment;
    private Member team;

    @Override
    protected void onActionTriggered() {
        this.enableActions();
    }

    @Override
    protected void closeModal() {
        this.finish();
        this.overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.organization.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Intrinsics.checkNotNull(extras);
        this.featureId = extras.getString("feature_id");

        // The team is optional: without this extra, team stays null and the fragment receives a
        // null team string.
        String teamJson = extras.getString("team");
        if (teamJson != null)
            this.team = new Member(JsonHelper.INSTANCE.parseObject(teamJson));

        final FragmentManager manager = this.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        this.contentFragment = this.createFragment();
        Intrinsics.checkNotNull(this.contentFragment);

        transaction.replace(io.aida.plato.organization.R.id.fragment_container, contentFragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // contentFragment is set in onCreate, which runs before onResume; the check throws if it
        // was never set.
        Intrinsics.checkNotNull(this.contentFragment);
        this.contentFragment.requestContent();
    }

    private BaseStarterFragment createFragment() {

        BaseStarterFragment fragment = new MultiLeaderboardFragment();
        Bundle b = new Bundle();

        LevelBundleKt.putLevel(b, getLevel());
        b.putString("feature_id", featureId);
        // The fragment is always told it was opened from the team filter.
        b.putBoolean("from_team_filter", true);
        b.putString("team", this.team == null ? null : this.team.toString());
        fragment.setArguments(b);
        return fragment;

    }

    @Override
    protected String getFeatureTitle() {
        // A missing team or team name gives an empty title, where the album screen throws on a
        // missing title.
        String title = "";
        if (this.team != null) {
            String name = this.team.getName();
            if (name != null) {
                title = name;
            }
        }
        return title;
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.organization.R.layout.feature_modal;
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
}
