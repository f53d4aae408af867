/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a local
 * notification. onMessageReceived takes the title and body from the notification payload and
 * image_url, link_url and id from the data map. sendNotification resolves the DeepLink subtype
 * inside SafeRunner.runSafely. postNotification then looks up the cached organisation for that
 * subtype and shows the notification through Notification2.NotificationHelper under that
 * organisation's storage key. onNewToken stores each refreshed token for the app's default level
 * via TokenStore.
 */
package io.aida.plato.components.fcm;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.feature.OrganisationRepository;
import app.util.SafeRunner;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import io.aida.plato.models.DeepLink;
import io.aida.plato.models.Network;
import io.aida.plato.models.Notification2;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import push.TokenStore;

public final class MyFirebaseMessagingService extends FirebaseMessagingService {
    static {
        // Creates a Companion instance when the class loads; the instance is not stored anywhere.
        new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * linkUrl must be non-null. A message without link_url throws inside runSafely, so the
     * handler itself does not fail.
     */
    private final void sendNotification(final String title, final String body, final String imageUrl, final String linkUrl, final String id) {
        // The service is captured so the lambda can hand it to the static postNotification.
        final MyFirebaseMessagingService myFirebaseMessagingService = this;
        SafeRunner.runSafely(() -> {
            Intrinsics.checkNotNull(linkUrl);
            final String subtype = new DeepLink(linkUrl).getSubtype();
            MyFirebaseMessagingService.postNotification(myFirebaseMessagingService, subtype, title, body, imageUrl, linkUrl, id);
        });
    }

    private static final void postNotification(final MyFirebaseMessagingService service,
            String organizationId,
            String title,
            String body,
            String imageUrl,
            String linkUrl,
            String id) {
        // The DeepLink subtype arrives as organizationId and is passed with two empty strings; the
        // cached organisation's storage key decides which level the notification is shown under.
        Network nw = new OrganisationRepository(service, OrganisationLevel.Companion.forOrganisation("", "", organizationId)).getCachedOrganisation();
        Notification2.NotificationHelper notificationHelper = Notification2.NotificationHelper;
        OrganisationLevel organizationLevel = nw.getStorageKey();
        String heading = title;

        // Title, body and id are checked here; a message missing any of them throws inside the
        // runSafely block, so no notification is shown.
        Intrinsics.checkNotNull(heading);
        String pushText = body;

        Intrinsics.checkNotNull(pushText);
        String category = id;

        Intrinsics.checkNotNull(category);
        notificationHelper.showNotification(service, organizationLevel, heading, pushText, imageUrl, linkUrl, null, category);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // getNotification returns null for data-only messages, leaving title and body null.
        String body2 = notification == null ? null : notification.getBody();
        RemoteMessage.Notification notification2 = remoteMessage.getNotification();
        String title2 = notification2 == null ? null : notification2.getTitle();
        Map<String, String> data = remoteMessage.getData();
        String imageUrl = null;
        String linkUrl = null;
        String id = null;
        // With an empty data map, imageUrl, linkUrl and id all stay null, so the non-null check on
        // linkUrl in sendNotification fails.
        if (!data.isEmpty()) {
            Map<String, String> data2 = remoteMessage.getData();
            imageUrl = data2.get("image_url");
            linkUrl = data2.get("link_url");
            id = data2.get("id");
        }

        sendNotification(title2, body2, imageUrl, linkUrl, id);
    }

    @Override
    public void onNewToken(String token) {
        TokenStore.saveToken(this, AppConfig.instance.getDefaultLevel(), token);
    }
}
