/*
 * Supplies the notification URLs that LikableRepository needs for likes and comments. Each getter
 * resolves its path with OrganisationLevel.jsonUrl and no feature id, so notifications sit at the
 * organisation level. Like state lives in a NotificationLikesCache, keyed only by the attendee
 * identity.
 */
package app.feature;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.NotificationLikesCache;

import java.util.Arrays;

public final class NotificationEndpoints extends LikableRepository {
    public NotificationEndpoints(Context context, OrganisationLevel level) {
        // No feature id is passed here or to the cache, which matches the jsonUrl-only paths
        // below.
        super(context, level, new NotificationLikesCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level)));
        // These checks run after super has already received context and level.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    protected String getLikesUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // For itemId "5" this gives "notifications/5/likes", which is passed to level.jsonUrl.
        String format = String.format("notifications/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.jsonUrl(format);
    }

    @Override
    protected String getLikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // The singular "like" path is the action; for example "notifications/5/like".
        String format = String.format("notifications/%s/like", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.jsonUrl(format);
    }

    @Override
    protected String getCommentUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // Posting a comment uses "notifications/<itemId>/comment"; listing comments uses the
        // plural form below.
        String format = String.format("notifications/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.jsonUrl(format);
    }

    @Override
    protected String getUnlikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // For example "notifications/5/unlike"; the id is inserted as it is, with no URL encoding.
        String format = String.format("notifications/%s/unlike", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.jsonUrl(format);
    }

    @Override
    protected String getCommentsUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // The plural "comments" path, for example "notifications/5/comments", is for the comment
        // list.
        String format = String.format("notifications/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.jsonUrl(format);
    }
}
