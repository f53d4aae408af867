/*
 * Syncs the survey list through the generic sync repository. The list is cached in SurveysCache
 * and fetched from the surveys resource.
 */
package app.feature;

import app.repository.SurveysCache;

import android.content.Context;

import app.config.OrganisationLevel;
import app.sync.SyncRepository;
import io.aida.plato.models.IdentityList;

public final class SurveysFeature extends SyncRepository<IdentityList> {
	public SurveysFeature(Context context, String tag, OrganisationLevel level) {
		super(context, tag, level, new SurveysCache(context, tag, level));
	}

	@Override
	protected String getResourcePath() {
		return "surveys";
	}
}
