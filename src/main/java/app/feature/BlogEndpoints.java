/*
 * Supplies the blog URLs that FeatureLikableRepositoryBase needs for liking, unliking and
 * commenting on blog posts within one feature. Each getter formats a path under blogs/<itemId>/
 * and resolves it through OrganisationLevel.featureJsonUrl with this repository's feature id. The
 * five getters share that shape and differ only in the last segment. Like state is kept in a
 * UserBlogLikesRepository, keyed by the attendee identity read from PreferenceStore and by the
 * feature id.
 */
package app.feature;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.UserBlogLikesRepository;

import java.util.Arrays;

public final class BlogEndpoints extends FeatureLikableRepositoryBase {
    public BlogEndpoints(Context context, OrganisationLevel level, String featureId) {
        // The like store is built inside the super call, so it receives context and level before
        // the null checks below run.
        super(context, level, featureId, new UserBlogLikesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
        // Kotlin's checkNotNullParameter throws NullPointerException, naming the parameter, when
        // the argument is null.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
    }

    @Override
    protected String getLikesUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // For itemId "42" this yields "blogs/42/likes", which featureJsonUrl then places under the
        // current feature.
        String format = String.format("blogs/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getLikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // The singular "like" path is the action, separate from the plural "likes" listing; for
        // example "blogs/42/like".
        String format = String.format("blogs/%s/like", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getCommentUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // The singular "comment" path is for posting a comment, while the plural path in
        // getCommentsUrl lists them.
        String format = String.format("blogs/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getUnlikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        // For itemId "42" this gives "blogs/42/unlike"; the item id is inserted as it is, with no
        // URL encoding.
        String format = String.format("blogs/%s/unlike", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getCommentsUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = this.getLevel();
        String featureId = this.getFeatureId();
        StringCompanionObject companion = StringCompanionObject.INSTANCE;
        String format = String.format("blogs/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        // For itemId "42" the plural path "blogs/42/comments" is resolved under the feature, like
        // the getters above.
        return level.featureJsonUrl(featureId, format);
    }
}
