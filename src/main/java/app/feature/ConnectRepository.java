/*
 * Binds the "connect" resource path to the shared sync flow, with app.repository.ConnectRepository
 * as its local store.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.sync.SyncRepository;

import io.aida.plato.models.PostList6;

public final class ConnectRepository extends SyncRepository<PostList6> {
	public ConnectRepository(Context context, String featureId, OrganisationLevel level) {
		// The store is named in full because its simple name is the same as this class's.
		super(context, featureId, level, new app.repository.ConnectRepository(context, featureId, level));
	}

	protected String getResourcePath() {
		return "connect";
	}
}
