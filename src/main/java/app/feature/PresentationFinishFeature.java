/*
 * FeatureRepository stores each finished presentation and sends it. This subclass gives it a
 * repository keyed by level, attendee identity and feature id, and maps each item id to its finish
 * URL.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.UserPresentationCompletionsRepository;
import app.sync.FeatureRepository;

import io.aida.plato.models.ItemReference3;

/**
 * The user's finished presentations of a feature, kept in user_presentation_completions and sent to
 * presentations/{id}/finish.
 */
public final class PresentationFinishFeature extends FeatureRepository<ItemReference3> {
    public PresentationFinishFeature(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserPresentationCompletionsRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    public String endpointFor(String itemId) {
        // The item id is put into the path, and featureJsonUrl adds the level prefix, the
        // features/{featureId} segment and the ".json" suffix.
        return getLevel().featureJsonUrl(getFeatureId(), String.format("/presentations/%s/finish", itemId));
    }
}
