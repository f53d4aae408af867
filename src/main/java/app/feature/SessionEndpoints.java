/*
 * Supplies FeatureLikableRepositoryBase with comment and fetch URLs for questions within one
 * session of a feature. The like, likes and unlike getters are not supported and throw
 * IllegalAccessException unchecked. Comment paths embed both the session id and the question id,
 * while getFetchUrl uses a posts/<itemId> path without the session. Like state goes to a
 * GalleryItemLikeStubCache, keyed by attendee identity and feature id rather than session id.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.GalleryItemLikeStubCache;

import java.util.Arrays;

import kotlin.jvm.internal.StringCompanionObject;

import kotlin.jvm.internal.Intrinsics;

public final class SessionEndpoints extends FeatureLikableRepositoryBase {

    private final String sessionId;

    @Override
    protected String getLikesUrl(String itemId) {
        // Every like-related getter fails this way, so only the comment and fetch URLs can be
        // used.
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @Override
    protected String getLikeUrl(String itemId) {
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @Override
    protected String getCommentUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // For session "s1" and item "q9" this gives "sessions/s1/questions/q9/comment", the
        // singular path for posting.
        String format = String.format("sessions/%s/questions/%s/comment", Arrays.copyOf(new Object[]{this.sessionId, itemId}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getUnlikeUrl(String itemId) {
        throw sneakyThrow(new IllegalAccessException("Should not be used"));
    }

    @Override
    protected String getCommentsUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // This is the plural "comments" path for the same question; for example
        // "sessions/s1/questions/q9/comments".
        String format = String.format("sessions/%s/questions/%s/comments", Arrays.copyOf(new Object[]{this.sessionId, itemId}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getFetchUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // The session id is not used here: item "q9" gives "posts/q9" under the feature.
        String format = String.format("posts/%s", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    public SessionEndpoints(Context context, OrganisationLevel level, String featureId, String sessionId) {
        // The cache is keyed by featureId. sessionId is stored only after super returns, so it is
        // null while the base constructor runs.
        super(context, level, featureId, new GalleryItemLikeStubCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        this.sessionId = sessionId;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the exception keeps its type. Returning
        // RuntimeException lets throw sneakyThrow(...) end a method that must return a value.
        throw (T) thrown;
    }
}
