package feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.feature.NotificationRepository2;
import app.feature.ResultCallback;

/** The admin notifications service under the name the admin list (app.adapters2.NotificationsAdapter) uses: hands on to NotificationRepository2. */
public final class FeatureConfig {
    private final NotificationRepository2 notifications;

    public FeatureConfig(Context context, OrganisationLevel level) {
        this.notifications = new NotificationRepository2(context, level);
    }

    public void publishNotification(String id, ResultCallback<Boolean> callback) {
        notifications.publishNotification(id, callback);
    }
}
