/*
 * Binds the "infos" resource path to the shared sync flow, with InfosRepository as its local
 * store.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.InfosRepository;
import app.sync.SyncRepository;

import io.aida.plato.models.ItemList;

public final class InfoRepository extends SyncRepository<ItemList> {
	public InfoRepository(Context context, String featureId, OrganisationLevel level) {
		super(context, featureId, level, new InfosRepository(context, featureId, level));
	}

	protected String getResourcePath() {
		return "infos";
	}
}
