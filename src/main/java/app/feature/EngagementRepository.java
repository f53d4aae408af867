/*
 * Binds the "engagements" resource path to the shared sync flow, with EngagementItemsCache as the
 * local store for this feature and level.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.EngagementItemsCache;
import app.sync.SyncRepository;

import io.aida.plato.models.EngagementItemList;

public final class EngagementRepository extends SyncRepository<EngagementItemList> {
	public EngagementRepository(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new EngagementItemsCache(context, featureId, level));
	}

	protected String getResourcePath() {
		return "engagements";
	}
}
