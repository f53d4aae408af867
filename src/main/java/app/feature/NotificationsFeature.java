/*
 * Syncs the user's notification list through the generic sync repository. The list is held in a
 * NotificationRepository and fetched from the my_notifications resource.
 */
package app.feature;

import app.repository.NotificationRepository;

import android.content.Context;

import app.config.OrganisationLevel;
import app.sync.SyncRepository;
import io.aida.plato.models.NotificationList;

public final class NotificationsFeature extends SyncRepository<NotificationList> {
  public NotificationsFeature(Context context, String tag, OrganisationLevel level) {
    super(context, tag, level, new NotificationRepository(context, tag, level));
  }

  @Override
  protected String getResourcePath() {
    return "my_notifications";
  }
}
