package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.util.ApiRequestBuilder;
import app.util.StringUtils;

import ce.b_2;
import ce.e_2;

import io.aida.plato.models.TagList;
import io.aida.plato.models.User2;

import java.io.File;
import java.util.Arrays;

import pd.f_2;

import zd.a0_2;

/**
 * Fetches, creates and publishes notifications for one level. Each call needs a current user and
 * reports a null Throwable when there is none.
 */
public final class NotificationRepository2 {

    private final Context context;
    private final OrganisationLevel level;
    private final UserService userProvider;

    public NotificationRepository2(Context context, OrganisationLevel level) {
        this.context = context;
        this.level = level;
        this.userProvider = new UserService(context, level);
    }

    /**
     * isPublished must be non-null because it is unboxed. It is sent as the is_published query
     * value, "true" or "false".
     */
    public final void fetchNotifications(final Boolean isPublished, Callback<TagList> callback) {
        User2 user = this.userProvider.currentUser();
        if (user == null) {
            callback.onError((Throwable) null);
        } else {
            f_2<a0_2<String>> call = ((b_2)ApiRequestBuilder
                    .create(this.context.getApplicationContext(), this.level, user)
                    .get(this.level.jsonUrl("notifications"))
                    .h("is_published", String.valueOf(isPublished.booleanValue())))
                    .l().l();
                    call
                            .j(new NotificationFetchCallback(callback, this.level));
        }

    }


    /**
     * Text that StringUtils.isEmpty rejects fails before any user lookup or request.
     */
    public final void createNotification(String notification, File image,  Callback<Boolean> callback) {
        wn.j_2.e(notification, "notification");
        wn.j_2.e(callback, "callback");
        if (StringUtils.isEmpty(notification)) {
            callback.onError((Throwable) null);
        } else {
            User2 user = this.userProvider.currentUser();
            if (user == null) {
                callback.onError((Throwable) null);
            } else {
                e_2 request = ((e_2)ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user)
                        .download(this.level.jsonUrl("notifications/crublish"))
                        .b("text", notification.trim())
                )
                        .b("access_level","0");
                // The image is optional and is attached as image/png only when one is given.
                if(image != null){
                  request.c("image", "image/png", image);
                }
                request.l().l().j(new NotificationCreateCallback(callback, this.level));
            }
        }
    }

    /**
     * The id goes both into the path and into an "id" field. Example: id "n3" targets
     * "notifications/n3/publish".
     */
    public final void publishNotification(String id, Callback<Boolean> callback) {
        User2 user = this.userProvider.currentUser();
        if (user == null) {
            callback.onError((Throwable) null);
        } else {
             ApiRequestBuilder
                    .create(this.context.getApplicationContext(), this.level, user)
                    .download(this.level.jsonUrl(String.format("notifications/%s/publish", Arrays.copyOf(new Object[]{id}, 1))))
                    .b("id", id)
                    .l().l().j(new NotificationPublishCallback(callback, this.level));
        }
    }
}
