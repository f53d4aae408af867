/*
 * Caches a UserList per feature, level and team under "monthly_leaderboards", with an empty list
 * as the default.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.ItemFeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.UserList;

import org.jetbrains.annotations.NotNull;

public final class MonthlyLeaderboardsCache extends ItemFeatureRepository<UserList> {
    public MonthlyLeaderboardsCache(Context context, String featureId, String teamId, OrganisationLevel level) {
        // The team id becomes the item id, and the level moves ahead of it in the super call, so
        // the two orders must not be swapped.
        super(context, featureId, level, teamId);
    }

    @Override
    protected UserList createDefault() {
        return new UserList();
    }

    @Override
    protected String getEntityName() {
        return "monthly_leaderboards";
    }

    @NotNull
    @Override
    public UserList fromJson(@NotNull String json) {
        return new UserList(JsonHelper.INSTANCE.parseArray(json));
    }

}
