package app.repository;

import android.content.Context;

import app.collections.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.CountdownTimerList;

/**
 * Feature-scoped cache of countdown timers, stored as one CountdownTimerList under
 * "countdown_timers".
 */
public final class CountdownTimersCache extends FeatureRepository<CountdownTimerList> {
    @Override
    protected String getEntityName() {
        return "countdown_timers";
    }

    @Override
    public CountdownTimerList fromJson(String json) {
        // Input must be a JSON array; the whole list is rebuilt from it.
        Intrinsics.checkNotNullParameter(json, "json");
        return new CountdownTimerList(JsonHelper.INSTANCE.parseArray(json));
    }

    public CountdownTimersCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
        super(context, featureId, organisationLevel);
    }

    /**
     * Empty list, created anew on each call.
     */
    @Override
    protected CountdownTimerList createDefault() {
        return new CountdownTimerList();
    }
}
