/*
 * Stores the current attendee's event ratings in a per-user cache and maps an event id to its
 * feature JSON URL for ratings.
 */
package app.feature;

import app.repository.UserEventRatingsCache;

import android.content.Context;

import java.util.Arrays;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import app.sync.FeatureRepository;

import io.aida.plato.models.EventFeedback;

public final class EventRatingsFeed extends FeatureRepository<EventFeedback> {
    public EventRatingsFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserEventRatingsCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "/events/%s/event_ratings";
        Object[] args = {itemId};
        // For item "42" the path is "/events/42/event_ratings", which featureJsonUrl then places
        // under the feature id.
        String path = String.format(format, Arrays.copyOf(args, 1));
        return level.featureJsonUrl(featureId, path);
    }
}
