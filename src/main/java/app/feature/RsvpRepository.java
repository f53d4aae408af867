/*
 * Binds a feature's local store of session RSVP statuses to its server URLs. The store is keyed by
 * the attendee identity from preferences and the feature id. AgendaRepository reads these statuses
 * to pick the sessions the user said yes to.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.SessionRsvpRepository;
import app.sync.FeatureRepository;

import io.aida.plato.models.SessionStatus;

public final class RsvpRepository extends FeatureRepository<SessionStatus> {

    public RsvpRepository(Context context,
                          String featureId,
                          OrganisationLevel level) {
        super(context, featureId, level,
                new SessionRsvpRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level),
                        featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        // itemId is formatted in without encoding; for example, "7" maps to the feature URL for
        // "/sessions/7/rsvps".
        return getLevel().featureJsonUrl(getFeatureId(), String.format("/sessions/%s/rsvps", itemId));
    }

}
