/*
 * Hands FeatureRepository the entity name, a JsonHelper array parser and an empty default, so the
 * base can load and store one SessionList per feature and organisation level. The three overrides
 * hold no state of their own.
 */
package app.repository;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.data.FeatureRepository;
import app.json.JsonHelper;
import io.aida.plato.models.SessionList;

/**
 * Feature-scoped cache under "event_calendars". Its value is a SessionList, not the Sessions
 * that SessionsCache uses.
 */
public final class EventCalendarsCache extends FeatureRepository<SessionList> {
    @Override
    protected String getEntityName() {
        return "event_calendars";
    }

    @Override
    public SessionList fromJson(String json) {
        Intrinsics.checkNotNullParameter(json, "json");
        // The stored text is parsed as a JSON array and passed whole to the SessionList
        // constructor; "[]" gives an empty list.
        return new SessionList(JsonHelper.INSTANCE.parseArray(json));
    }

    public EventCalendarsCache(Context context, String featureId, OrganisationLevel organisationLevel) {
        // The super call must come first in Java, so these null checks follow it rather than guard
        // it.
        super(context, featureId, organisationLevel);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(organisationLevel, "level");
    }

    @Override
    protected SessionList createDefault() {
        return new SessionList();
    }
}
