/*
 * Caches a UserList per feature, level and team under "leaderboards", stored as a JSON array.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.ItemFeatureRepository;
import app.json.JsonHelper;

import io.aida.plato.models.UserList;

import org.jetbrains.annotations.NotNull;

public final class LeaderboardsCache extends ItemFeatureRepository<UserList> {
    public LeaderboardsCache(Context context, String featureId, String teamId, OrganisationLevel level) {
        // The team id is passed as the item id, and the argument order changes: this constructor
        // takes the team before the level, while the super call takes the level first.
        super(context, featureId, level, teamId);
    }

    @Override
    protected UserList createDefault() {
        return new UserList();
    }

    @Override
    protected String getEntityName() {
        return "leaderboards";
    }

    @NotNull
    @Override
    public UserList fromJson(@NotNull String json) {
        return new UserList(JsonHelper.INSTANCE.parseArray(json));
    }
}
