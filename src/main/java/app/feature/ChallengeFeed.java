/*
 * Sync repository for challenge lists: the base class does the syncing, and this class supplies a
 * ChallengeRepository built from the same context, feature id and level, plus the "challenges"
 * resource path.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;

import app.repository.ChallengeRepository;

import app.sync.SyncRepository;

import io.aida.plato.models.ChallengeList;

public final class ChallengeFeed extends SyncRepository<ChallengeList> {
    public ChallengeFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new ChallengeRepository(context, featureId, level));
    }

    @Override
    protected String getResourcePath() {
        return "challenges";
    }
}
