/*
 * Provides the three FeatureRepository hooks for puzzles: the entity name, Json-based parsing of
 * stored array text into a CardList, and an empty default. The base class keeps the feature id and
 * organisation level given here.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.CardList;

/**
 * Feature-scoped cache of puzzles, kept as a CardList under the entity name "puzzles".
 */
public final class PuzzlesCache extends FeatureRepository<CardList> {
    @Override
    protected String getEntityName() {
        return "puzzles";
    }

    @Override
    public CardList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The whole stored string is parsed as one JSON array and passed to CardList; "[]" gives
        // an empty list.
        return new CardList(Json.INSTANCE.parseArray(json));
    }

    public PuzzlesCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // Java requires super first, so these null checks run only after the base constructor has
        // used the values.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    /**
     * Returns a new empty CardList each time.
     */
    @Override
    protected CardList createDefault() {
        return new CardList();
    }
}
