package app.feature;

import android.content.Context;

import java.util.Arrays;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import app.repository.UserEventRsvpsCache;

import app.sync.FeatureRepository;

import io.aida.plato.models.EventRsvp;

/**
 * Stores the current attendee's event RSVPs in a per-user cache and maps an event id to its RSVP
 * URL.
 */
public final class RsvpsFeed extends FeatureRepository<EventRsvp> {
    public RsvpsFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserEventRsvpsCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "/events/%s/rsvps";
        Object[] args = {itemId};
        String path = String.format(format, Arrays.copyOf(args, 1));
        // For event "e5" the path is "/events/e5/rsvps", which featureJsonUrl places under the
        // feature id.
        return level.featureJsonUrl(featureId, path);
    }
}
