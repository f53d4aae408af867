/*
 * Syncs countdown timer lists through the base SyncRepository, backed by a CountdownTimersCache.
 * It uses "countdown_timers" as its resource path.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.CountdownTimersCache;
import app.sync.SyncRepository;

import io.aida.plato.models.ItemList3;

public final class CountdownTimerFeature
  extends SyncRepository<ItemList3>
{
  public CountdownTimerFeature(Context context, String featureId, OrganisationLevel level)
  {
    super(context, featureId, level, new CountdownTimersCache(context, featureId, level));
  }
  
  @Override
  protected String getResourcePath() {
    return "countdown_timers";
  }
}
