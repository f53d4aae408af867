/*
 * Adapts a social post from JSON to the Rankable2 and IdentityHolder views. The constructor reads
 * text, media, author, ids, a published flag, a likes tally and a comment count, with id and
 * identity required and both counts falling back to 0. The Rankable2 getters map onto these
 * fields: getTitle2 is the author, getKind the comment count, getCountValue the likes, and both
 * dates the post time, and ordering is newest first.
 */
package io.aida.plato.models;

import io.aida.plato.app.R;

import java.util.Date;

import org.json.JSONObject;

import app.json.JsonObjectBuilder;
import app.json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Tweet extends JsonModel implements Rankable2, IdentityHolder {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "twitter";
    private final int commentCount;
    private final String featureSelectionId;
    private final String id;
    private final String identity;
    private final String imageUrl;
    private final Tally likes;
    private final Boolean published;
    private final String socialId;
    private final String tagId;
    private final String text;
    private final Date time;
    private final String user;
    private final String userImageUrl;

    public Tweet(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.text = jsonHelper.getStringOrNull(jsonObject, "text");
        this.imageUrl = jsonHelper.getStringOrNull(jsonObject, "image_url");
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "identity");
        Intrinsics.checkNotNull(stringOrNull);
        // A missing identity or id throws, so getIdentity and getId never return null.
        this.identity = stringOrNull;
        String stringOrNull2 = jsonHelper.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(stringOrNull2);
        this.id = stringOrNull2;
        this.user = jsonHelper.getStringOr(jsonObject, "user", "");
        this.userImageUrl = jsonHelper.getStringOrNull(jsonObject, "user_image_url");
        this.featureSelectionId = jsonHelper.getStringOrNull(jsonObject, "feature_selection_id");
        this.socialId = jsonHelper.getStringOrNull(jsonObject, "social_id");
        this.tagId = jsonHelper.getStringOrNull(jsonObject, "tag_id");
        // published is boxed from a boolean that defaults to false, so it is never null after
        // construction and the check in isUnpublished passes.
        this.published = Boolean.valueOf(jsonHelper.getBooleanOr(jsonObject, "is_published", false));
        // When "likes" is absent, an object with count 0 is used, so the tally reads 0.
        this.likes = new Tally(jsonHelper.getObjectOr(jsonObject, "likes", new JsonObjectBuilder().putInt("count", 0).build()));
        this.time = jsonHelper.getEpochDate(jsonObject, "time");
        // The comment count comes from comments.count; a missing comments object or a missing
        // count key both give 0.
        this.commentCount = jsonHelper.getIntOr(jsonHelper.getObjectOr(jsonObject, "comments", new JsonObjectBuilder().putInt("count", 0).build()), "count", 0);
    }

    @Override
    public Date getCreatedAt2() {
        return this.time;
    }

    @Override
    public UserList getSettings() {
        // Builds a new empty UserList on every call.
        return new UserList();
    }

    @Override
    public Integer getCount() {
        // Returns the profile_default drawable resource id, not a count from the JSON.
        return Integer.valueOf(R.drawable.profile_default);
    }

    @Override
    public int getCountValue() {
        return this.likes.getCount();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getTitle2() {
        return this.user;
    }

    @Override
    public Date getUpdatedAt() {
        return getCreatedAt2();
    }

    @Override
    public int getKind() {
        return this.commentCount;
    }

    @Override
    public int compareTo(Rankable2 other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Newest first: an earlier post returns 1 and sorts after a later one; equal times give 0.
        return Intrinsics.areEqual(getCreatedAt2(), other.getCreatedAt2()) ? 0 : getCreatedAt2().before(other.getCreatedAt2()) ? 1 : -1;
    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final Boolean getPublished() {
        return this.published;
    }

    @Override
    public String getSubtitle() {
        // The subtitle is the TAG text, the same value that itemType and Companion.getTag return.
        return TAG;
    }

    public final String getSocialId() {
        return this.socialId;
    }

    public final String getTagId() {
        return this.tagId;
    }

    @Override
    public boolean equals(Object obj) {
        // Two tweets are equal when their toString() results match; any non-Tweet, null included,
        // is unequal.
        return (obj instanceof Tweet) && Intrinsics.areEqual(toString(), ((Tweet) obj).toString());
    }

    public final String getUserImageUrl() {
        return this.userImageUrl;
    }

    public final boolean isUnpublished() {
        Boolean bool = this.published;
        Intrinsics.checkNotNull(bool);
        return !bool.booleanValue();
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getIdentity() {
        return this.identity;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public String getDescription() {
        return this.text;
    }

    /** The item type the card's publish events carry (ItemTypeRecord.type): the tag. */
    public static String itemType() {
        return TAG;
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return Tweet.TAG;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
