/*
 * Exposes an attendee-scoped OfflineContactRepository under a feature through FeatureSync, with no
 * remote side. The store is built from the attendee identity read from preferences at
 * construction, and both boolean flags passed to the base class are false.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.OfflineContactRepository;
import app.sync.FeatureSync;

import io.aida.plato.models.Attendee;
import io.aida.plato.models.LocationList3;

public final class OfflineRepository extends FeatureSync<Attendee, LocationList3> {

    public OfflineRepository(Context context,
                             String featureId,
                             OrganisationLevel level) {
        super(context, featureId, level, new OfflineContactRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId),
                false,
                false);
    }

    /**
     * Any attempt to build a server URL for an item throws a RuntimeException, so code using this
     * repository must not trigger per-item remote calls.
     */
    @Override
    public String endpointFor(String itemId) {
        throw new RuntimeException("Its offline for a reason!");
    }

}
