package app.repository;

import android.content.Context;

import app.collections.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.CardList2;

/**
 * Feature-scoped cache of puzzles, kept as a CardList2 under the entity name "puzzles".
 */
public final class PuzzlesCache extends FeatureRepository<CardList2> {
    @Override
    protected String getEntityName() {
        return "puzzles";
    }

    @Override
    public CardList2 fromJson(String json) {
        // The whole cached value is a JSON array.
        Intrinsics.checkNotNullParameter(json, "json");
        return new CardList2(JsonHelper.INSTANCE.parseArray(json));
    }

    public PuzzlesCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        super(context, featureId, organisationLevel);
    }

    /**
     * Returns a new empty CardList2 each time.
     */
    @Override
    protected CardList2 createDefault() {
        return new CardList2();
    }
}
