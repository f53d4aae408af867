/*
 * Sends the notification requests for the signed-in user: listing by published state, creating
 * with an optional image, and publishing by id. Each method first asks UserService for the current
 * user. If there is none, it calls onError(null) and sends no request. Otherwise it builds a
 * request through ApiRequestBuilder and hands the reply to a matching callback class. Replies
 * arrive later, so the methods return before the callback runs.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.util.ApiRequestBuilder;
import app.util.StringUtils;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.TagList;
import io.aida.plato.models.User2;

import java.io.File;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import com.koushikdutta.async.future.Future;

import com.koushikdutta.ion.Response;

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
     * isPublished is unboxed, so passing null throws NullPointerException instead of reaching the
     * callback.
     */
    public final void fetchNotifications(final Boolean isPublished, ResultCallback<TagList> callback) {
        User2 user = this.userProvider.currentUser();
        if (user == null) {
            callback.onError(null);
        } else {
            // The query value is the string "true" or "false". The cast exposes Ion's builder type
            // so that addQuery can be chained.
            Future<Response<String>> call = ((Builders.Any.B)ApiRequestBuilder
                    .create(this.context.getApplicationContext(), this.level, user)
                    .get(this.level.jsonUrl("notifications"))
                    .addQuery("is_published", String.valueOf(isPublished.booleanValue())))
                    .asString().withResponse();
                    call
                            .setCallback(new NotificationFetchCallback(callback, this.level));
        }

    }


    public final void createNotification(String notification, File image,  ResultCallback<Boolean> callback) {
        Intrinsics.checkNotNullParameter(notification, "notification");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Empty text fails before the user lookup, so no request is sent.
        if (StringUtils.isEmpty(notification)) {
            callback.onError(null);
        } else {
            User2 user = this.userProvider.currentUser();
            if (user == null) {
                callback.onError(null);
            } else {
                // The text is trimmed only when it is sent; for example " hi " goes out as "hi".
                Builders.Any.M request = ((Builders.Any.M)ApiRequestBuilder.create(this.context.getApplicationContext(), this.level, user)
                        .download(this.level.jsonUrl("notifications/crublish"))
                        .setMultipartParameter("text", notification.trim())
                )
                        .setMultipartParameter("access_level","0");
                // The image part is optional. When one is given, it is always labelled image/png,
                // whatever the file holds.
                if(image != null){
                  request.setMultipartFile("image", "image/png", image);
                }
                request.asString().withResponse().setCallback(new NotificationCreateCallback(callback, this.level));
            }
        }
    }

    public final void publishNotification(String id, ResultCallback<Boolean> callback) {
        User2 user = this.userProvider.currentUser();
        if (user == null) {
            callback.onError(null);
        } else {
             // The id appears twice: in the path, where "7" gives "notifications/7/publish", and
             // as the multipart field id.
             ApiRequestBuilder
                    .create(this.context.getApplicationContext(), this.level, user)
                    .download(this.level.jsonUrl(String.format("notifications/%s/publish", Arrays.copyOf(new Object[]{id}, 1))))
                    .setMultipartParameter("id", id)
                    .asString().withResponse().setCallback(new NotificationPublishCallback(callback, this.level));
        }
    }
}
