/*
 * Supplies FeatureRepository with the challenges entity name for one feature and organisation
 * level. Stored JSON is read as an array into a ChallengeList, and createDefault offers an empty
 * ChallengeList.
 */
package app.repository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import io.aida.plato.models.ChallengeList;

public final class ChallengeRepository extends FeatureRepository<ChallengeList> {
    public ChallengeRepository(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected ChallengeList createDefault() {
        return new ChallengeList();
    }

    @Override
    public ChallengeList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // Input must be a JSON array, wrapped whole as the feature's list.
        return new ChallengeList(JsonHelper.INSTANCE.parseArray(json));
    }

    @Override
    protected String getEntityName() {
        // Name the superclass uses to tell this entity apart.
        return "challenges";
    }
}
