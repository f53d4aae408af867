/*
 * Binds a feature's local store of session feedback to its server URLs. The store is keyed by the
 * attendee identity from preferences and the feature id. endpointFor maps an item id to that
 * feature's "/sessions/<id>/ratings" URL.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.SessionRatingRepository;
import app.sync.FeatureRepository;

import io.aida.plato.models.Feedback;

public final class RatingRepository extends FeatureRepository<Feedback> {

    public RatingRepository(Context context,
                            String featureId,
                            OrganisationLevel level) {
        super(context, featureId, level,
                new SessionRatingRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level),
                        featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        // itemId is formatted in without encoding; a null id yields "/sessions/null/ratings".
        return getLevel().featureJsonUrl(getFeatureId(), String.format("/sessions/%s/ratings", itemId));
    }

}
