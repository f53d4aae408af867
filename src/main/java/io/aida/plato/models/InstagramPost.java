/*
 * InstagramPost maps one Instagram post JSON object onto the Rankable2 feed-item accessors and
 * IdentityHolder, so feed code can sort and show it like other items. Several accessors carry
 * values their names do not suggest: getCount returns a drawable resource id, getCountValue the
 * like count, getKind the comment count, getTitle2 the posting user and getSubtitle the platform
 * name. Posts order newest first through compareTo on the creation time, and equality compares
 * their toString() results.
 */
package io.aida.plato.models;

import io.aida.plato.app.R;

import java.util.Date;

import json.JsonHelper;
import app.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class InstagramPost extends BaseModel implements Rankable2, IdentityHolder {
    public static final InstagramPostCompanion Companion = new InstagramPostCompanion(null);
    /**
     * The fixed "instagram" value shared by itemType, the companion and getSubtitle.
     */
    private static final String platformName = "instagram";
    private final String description;
    private final String featureSelectionId;
    private final String id;
    private final String identity;
    private final Tally likes;
    private final String imageUrl;
    private final int commentCount;
    private final Boolean published;
    private final String socialId;
    private final String tagId;
    private final Date time;
    private final String user;
    private final String userImageUrl;

    /** The item type the card's publish events carry (ItemTypeRecord.type): the platform name. */
    public static String itemType() {
        return platformName;
    }

    public static final class InstagramPostCompanion {
        private InstagramPostCompanion() {
        }

        public final String getPlatformName() {
            return InstagramPost.platformName;
        }

        public InstagramPostCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public InstagramPost(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.description = jsonHelper.getStringOrNull(jsonObject, "text");
        this.imageUrl = jsonHelper.getStringOrNull(jsonObject, "image_url");
        this.featureSelectionId = jsonHelper.getStringOrNull(jsonObject, "feature_selection_id");
        this.tagId = jsonHelper.getStringOrNull(jsonObject, "tag_id");
        // identity, id and user are required; if any is missing, checkNotNull throws and the
        // constructor fails.
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "identity");
        Intrinsics.checkNotNull(stringOrNull);
        this.identity = stringOrNull;
        String stringOrNull2 = jsonHelper.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(stringOrNull2);
        this.id = stringOrNull2;
        this.socialId = jsonHelper.getStringOrNull(jsonObject, "social_id");
        String stringOrNull3 = jsonHelper.getStringOrNull(jsonObject, "user");
        Intrinsics.checkNotNull(stringOrNull3);
        this.user = stringOrNull3;
        // is_published defaults to false when absent.
        this.published = jsonHelper.getBooleanOr(jsonObject, "is_published", false);
        this.userImageUrl = jsonHelper.getStringOrNull(jsonObject, "user_image_url");
        // When "likes" is absent, a default object {"count": 0} is built, so Tally always receives
        // an object and the like count reads 0.
        this.likes = new Tally(jsonHelper.getObjectOr(jsonObject, "likes", new JsonObjectBuilder().putInt("count", 0).build()));
        this.time = jsonHelper.getEpochDate(jsonObject, "time");
        // The comment count is read from the "count" of the "comments" object; a missing object or
        // a missing count both give 0.
        this.commentCount = jsonHelper.getIntOr(jsonHelper.getObjectOr(jsonObject, "comments", new JsonObjectBuilder().putInt("count", 0).build()), "count", 0);
    }

    @Override
    public Date getCreatedAt2() {
        return this.time;
    }

    @Override
    public Date getUpdatedAt() {
        return getCreatedAt2();
    }

    @Override
    public UserList getSettings() {
        return new UserList();
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public String getSubtitle() {
        return platformName;
    }

    /**
     * Returns a drawable resource id from R, not a stored count.
     */
    @Override
    public Integer getCount() {
        return R.drawable.profile_default;
    }

    @Override
    public int getCountValue() {
        return this.likes.getCount();
    }

    @Override
    public int getKind() {
        return this.commentCount;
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
    public int compareTo(Rankable2 other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Newest first: equal times give 0, and a time before the other's gives 1, placing this
        // post after it. E.g. this post at 10:00 and the other at 11:00 gives 1, so the 11:00 post
        // sorts first.
        if (Intrinsics.areEqual(getCreatedAt2(), other.getCreatedAt2())) {
            return 0;
        }
        return getCreatedAt2().before(other.getCreatedAt2()) ? 1 : -1;
    }

    @Override
    public boolean equals(Object o) {
        // Two posts are equal when their toString() strings match; any non-InstagramPost, null
        // included, is unequal.
        if (!(o instanceof InstagramPost)) {
            return false;
        }
        return Intrinsics.areEqual(toString(), ((InstagramPost) o).toString());
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getIdentity() {
        return this.identity;
    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    public final Boolean getPublished() {
        return this.published;
    }

    public final String getSocialId() {
        return this.socialId;
    }

    public final String getTagId() {
        return this.tagId;
    }

    public final String getUserImageUrl() {
        return this.userImageUrl;
    }

    public final boolean isUnpublished() {
        // published is checked non-null, and the result is its negation (XOR with true).
        Boolean bool = this.published;
        Intrinsics.checkNotNull(bool);
        return bool.booleanValue() ^ true;
    }

    public final void onPublishClicked() {
    }

    public final void onDeleteClicked() {
    }

}
