/*
 * Loads leaderboard users for a feature, either overall or monthly, and can narrow them to one
 * team. Each mode has its own cache.
 */
package app.feature;

import android.content.Context;

import app.util.StringUtils;

import app.sync.SyncRepository;

import io.aida.plato.models.UserList;

import app.config.OrganisationLevel;

import app.repository.LeaderboardsCache;

import app.repository.MonthlyLeaderboardsCache;

public final class LeaderboardFeed extends SyncRepository<UserList> {
    private final String teamId;
    private final boolean monthly;

    public LeaderboardFeed(Context context, String featureId, String teamId, OrganisationLevel level, boolean monthly) {
        // The monthly flag picks the cache, so monthly and overall boards are stored apart.
        super(context, featureId, level, monthly ? new MonthlyLeaderboardsCache(context, featureId, teamId, level) : new LeaderboardsCache(context, featureId, teamId, level));
        this.teamId = teamId;
        this.monthly = monthly;
    }

    @Override
    protected String buildUrl(String before, String after) {
        // Filters are added with "&" to the base URL. For monthly with team "t9", the result ends
        // in "&period=monthly&team_id=t9".
        String url = super.buildUrl(before, after);
        if (this.monthly) {
            url = url + "&period=monthly";
        }
        // An empty team id adds no team filter.
        if (!StringUtils.isEmpty(this.teamId)) {
            url = url + "&team_id=" + this.teamId;
        }
        return url;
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
