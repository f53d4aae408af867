/*
 * Sync repository for team leaderboards, typed to PostList11 and backed by a
 * TeamLeaderboardsRepository. It adds a team flag to the URL the base class builds and overrides
 * the resource path and version.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;

import app.repository.TeamLeaderboardsRepository;

import app.sync.SyncRepository;

import io.aida.plato.models.PostList11;

public final class LeaderboardFeed2 extends SyncRepository<PostList11> {
    public LeaderboardFeed2(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new TeamLeaderboardsRepository(context, featureId, level));
    }

    @Override
    protected String buildUrl(String before, String after) {
        // The flag is concatenated after whatever URL the base class builds for the before and
        // after bounds, so it always comes last.
        return super.buildUrl(before, after) + "&use_teams=true";
    }

    @Override
    protected String getResourcePath() {
        return "leaderboards";
    }

    @Override
    protected String getVersion() {
        return "";
    }
}
