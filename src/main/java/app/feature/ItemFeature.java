/*
 * Connects notification item views to the feature-sync base through a cache scoped to the level,
 * the tag and the stored attendee identity.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.NotificationItemViewsCache;
import app.sync.FeatureRepository;
import io.aida.plato.models.ItemNotification;

public final class ItemFeature extends FeatureRepository<ItemNotification> {
  public ItemFeature(Context context, String tag, OrganisationLevel level) {
    super(context, tag, level,
        new NotificationItemViewsCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), tag));
  }

  @Override
  public String endpointFor(String tag) {
    // Every call throws, so nothing may ask this feature for a server URL.
    throw new IllegalStateException("Not Applicable");
  }
}
