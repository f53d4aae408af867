/*
 * Syncs exhibitor choice lists through SyncRepository, backed by an ExhibitorsCache, under
 * resource path "exhibitors". The constructor takes level before featureId.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.ExhibitorsCache;
import app.sync.SyncRepository;

import io.aida.plato.models.ChoiceList;

public final class ExhibitorFeature
  extends SyncRepository<ChoiceList>
{
  public ExhibitorFeature(Context context, OrganisationLevel level, String featureId)
  {
    super(context, featureId, level, new ExhibitorsCache(context, featureId, level));
  }

  @Override
  protected String getResourcePath() {
    return "exhibitors";
  }

}
