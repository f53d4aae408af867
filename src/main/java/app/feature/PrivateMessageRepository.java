/*
 * Adapts LikableRepository to private messages, which support posting comments and reading
 * comments and likes, but not liking or unliking. Its URLs come from level.jsonUrl with no feature
 * id. getFetchUrl keeps the base version, so fetchRaw throws IllegalArgumentException here.
 */
package app.feature;

import android.content.Context;

import app.repository.MessageLikeRepository;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

public final class PrivateMessageRepository extends LikableRepository {
    public PrivateMessageRepository(Context context, OrganisationLevel level) {
        super(context, level, new MessageLikeRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), ""));
    }

    @Override
    protected String getLikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // like reaches this only with a signed-in user and then throws; endpointFor throws for
        // every item.
        throw new RuntimeException("Not valid for private message");
    }

    @Override
    protected String getUnlikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        // unlike throws the same way once a user is signed in.
        throw new RuntimeException("Not valid for private message");
    }

    @Override
    protected String getCommentUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = String.format("private_messages/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        // For message "m1" the path "private_messages/m1/comment" is resolved at the level, not
        // under a feature.
        return level.jsonUrl(format);
    }

    @Override
    protected String getLikesUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = String.format("private_messages/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        // For "m1" this is "private_messages/m1/likes", read by fetchLikes.
        return level.jsonUrl(format);
    }

    @Override
    protected String getCommentsUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String format = String.format("private_messages/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        // For "m1" this is "private_messages/m1/comments", read by fetchItem.
        return level.jsonUrl(format);
    }
}
