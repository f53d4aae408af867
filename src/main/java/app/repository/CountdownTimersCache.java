/*
 * Parsing goes through Json rather than JsonHelper: the stored string is read as a JSON array and
 * wrapped in an ItemList3. createDefault gives the base class a new empty ItemList3 whenever it
 * needs a starting value.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import app.json.Json;
import io.aida.plato.models.ItemList3;

/**
 * Feature-scoped cache of countdown timers, stored as one ItemList3 under
 * "countdown_timers".
 */
public final class CountdownTimersCache extends FeatureRepository<ItemList3> {
    @Override
    protected String getEntityName() {
        return "countdown_timers";
    }

    @Override
    public ItemList3 fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The whole stored string is read as one JSON array and handed to the ItemList3
        // constructor in one piece, so text that is not an array cannot be parsed here.
        return new ItemList3(Json.INSTANCE.parseArray(json));
    }

    public CountdownTimersCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The base constructor runs before these checks, so a null argument is reported only after
        // super has been called with it.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected ItemList3 createDefault() {
        return new ItemList3();
    }
}
