/*
 * Supplies the like, unlike, likes, comment and comments URLs for gallery items to
 * FeatureLikableRepositoryBase, which is given a UserGalleryItemLikesCache keyed by the attendee
 * identity for this level. Each URL is formatted from getFeatureId() and the item id and resolved
 * with level.jsonUrl rather than featureJsonUrl. As a result, the feature id appears only as the
 * album segment.
 */
package app.feature;

import app.repository.UserGalleryItemLikesCache;

import android.content.Context;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import java.util.Arrays;

public final class GalleryEndpoints extends FeatureLikableRepositoryBase {
    public GalleryEndpoints(Context context, OrganisationLevel level, String featureId) {
        super(context, level, featureId, new UserGalleryItemLikesCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId));
    }

    @Override
    protected String getLikesUrl(String itemId) {
        OrganisationLevel level = getLevel();
        Object[] args = new Object[]{getFeatureId(), itemId};
        // Every gallery URL nests the item under getFeatureId(); album "a1" and item "i9" give
        // "albums/a1/gallery_items/i9/likes".
        String jsonUrlPath = String.format("albums/%s/gallery_items/%s/likes", Arrays.copyOf(args, args.length));
        return level.jsonUrl(jsonUrlPath);
    }

    @Override
    protected String getLikeUrl(String itemId) {
        OrganisationLevel level = getLevel();
        Object[] args = new Object[]{getFeatureId(), itemId};
        // The singular "like" segment is all that separates this URL from getLikesUrl: album "a1"
        // and item "i9" give "albums/a1/gallery_items/i9/like".
        String jsonUrlPath = String.format("albums/%s/gallery_items/%s/like", Arrays.copyOf(args, args.length));
        return level.jsonUrl(jsonUrlPath);
    }

    @Override
    protected String getCommentUrl(String itemId) {
        OrganisationLevel level = getLevel();
        Object[] args = new Object[]{getFeatureId(), itemId};
        // Likewise, "comment" here and "comments" in getCommentsUrl differ by one letter, so edits
        // must keep the two paths distinct.
        String jsonUrlPath = String.format("albums/%s/gallery_items/%s/comment", Arrays.copyOf(args, args.length));
        return level.jsonUrl(jsonUrlPath);
    }

    @Override
    protected String getUnlikeUrl(String itemId) {
        OrganisationLevel level = getLevel();
        Object[] args = new Object[]{getFeatureId(), itemId};
        // Album "a1" and item "i9" give "albums/a1/gallery_items/i9/unlike".
        String jsonUrlPath = String.format("albums/%s/gallery_items/%s/unlike", Arrays.copyOf(args, args.length));
        return level.jsonUrl(jsonUrlPath);
    }

    @Override
    protected String getCommentsUrl(String itemId) {
        OrganisationLevel level = getLevel();
        Object[] args = new Object[]{getFeatureId(), itemId};
        String jsonUrL = String.format("albums/%s/gallery_items/%s/comments", Arrays.copyOf(args, args.length));
        return level.jsonUrl(jsonUrL);
    }

}
