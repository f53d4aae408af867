/*
 * Supplies presentation URLs to the like, comment and fetch flows of LikableRepository, with likes
 * kept locally per attendee identity and feature id. Every URL is a presentations path formatted
 * with the item id and resolved by featureJsonUrl under the feature id. The six hooks differ only
 * in the suffix.
 */
package app.feature;

import android.content.Context;

import app.repository.UserPresentationLikesRepository;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

public final class PresentationRepository extends FeatureLikableRepositoryBase {
    public PresentationRepository(Context context, OrganisationLevel level, String featureId) {
        // The attendee identity for this level scopes the local like store.
        super(context, level, featureId, new UserPresentationLikesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    protected String getLikesUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // For item "p9" this is "presentations/p9/likes", the list fetchLikes reads.
        String format = String.format("presentations/%s/likes", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        // featureJsonUrl is used rather than jsonUrl, so the path sits under the feature id,
        // unlike private messages.
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getLikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // For "p9" this is "presentations/p9/like", which is also the sync endpoint through
        // endpointFor.
        String format = String.format("presentations/%s/like", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getCommentUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Singular "comment" is where postComment sends; the plural path in getCommentsUrl is what
        // fetchItem reads.
        String format = String.format("presentations/%s/comment", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getUnlikeUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Unliking targets the "unUpVote" suffix, e.g. "presentations/p9/unUpVote", not an
        // "unlike" path.
        String format = String.format("presentations/%s/unUpVote", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getCommentsUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // For "p9" this is "presentations/p9/comments", which fetchItem parses into a PostList.
        String format = String.format("presentations/%s/comments", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }

    @Override
    protected String getFetchUrl(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        // Overriding this lets fetchRaw work for presentations; for "p9" it reads
        // "presentations/p9".
        String format = String.format("presentations/%s", Arrays.copyOf(new Object[]{itemId}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
        return level.featureJsonUrl(featureId, format);
    }
}
