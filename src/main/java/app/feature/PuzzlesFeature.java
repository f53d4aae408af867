/*
 * Syncs the puzzle card list through the generic sync repository. The list is cached in
 * PuzzlesCache and fetched from the puzzles resource.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.PuzzlesCache;
import app.sync.SyncRepository;
import io.aida.plato.models.CardList;

public final class PuzzlesFeature extends SyncRepository<CardList> {
	public PuzzlesFeature(Context context, String tag, OrganisationLevel level) {
		super(context, tag, level, new PuzzlesCache(context, tag, level));
	}

	@Override
	protected String getResourcePath() {
		return "puzzles";
	}
}
