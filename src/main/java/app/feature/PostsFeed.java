/*
 * Supplies the post URLs that FeatureLikableRepositoryBase uses to like, unlike, comment on and
 * fetch posts. The current attendee's likes are kept in a per-user cache. Each method formats one
 * post id into a "posts/%s…" path, then featureJsonUrl places it under this feature.
 */
package app.feature;

import android.content.Context;

import java.util.Arrays;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.UserPostLikesRepository;

public final class PostsFeed extends FeatureLikableRepositoryBase {
    public PostsFeed(Context context, OrganisationLevel level, String featureId) {
        super(context, level, featureId, new UserPostLikesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    protected String getLikesUrl(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "posts/%s/likes";
        Object[] args = {itemId};
        String path = String.format(format, Arrays.copyOf(args, 1));
        // For post "p1" this gives "posts/p1/likes", the list of a post's likes.
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    protected String getLikeUrl(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "posts/%s/like";
        Object[] args = {itemId};
        String path = String.format(format, Arrays.copyOf(args, 1));
        // For post "p1" this gives "posts/p1/like", the singular action path.
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    protected String getCommentUrl(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "posts/%s/comment";
        Object[] args = {itemId};
        String path = String.format(format, Arrays.copyOf(args, 1));
        // For post "p1" this gives "posts/p1/comment", used to add a comment.
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    protected String getUnlikeUrl(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "posts/%s/unlike";
        Object[] args = {itemId};
        String path = String.format(format, Arrays.copyOf(args, 1));
        // For post "p1" this gives "posts/p1/unlike".
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    protected String getCommentsUrl(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "posts/%s/comments";
        Object[] args = {itemId};
        String path = String.format(format, Arrays.copyOf(args, 1));
        // For post "p1" this gives "posts/p1/comments", the plural list path.
        return level.featureJsonUrl(featureId, path);
    }

    @Override
    protected String getFetchUrl(String itemId) {
        OrganisationLevel level = getLevel();
        String featureId = getFeatureId();
        String format = "posts/%s";
        Object[] args = {itemId};
        String path = String.format(format, Arrays.copyOf(args, 1));
        // For post "p1" this gives "posts/p1", the post itself with no suffix.
        return level.featureJsonUrl(featureId, path);
    }
}
