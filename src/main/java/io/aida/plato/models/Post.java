/*
 * Parses a forum post JSON object and serves it through several list interfaces. The constructor
 * requires "identity" and defaults title and feature selection id to empty strings and the likes
 * and comment counts to zero. It turns the user, top likers, categories and mentions into their
 * own models. Several interface getters return fields under other names: getCreatedAt2 returns the
 * updated time, getKind the comment count, getName the video URL and getSettings the top likers.
 * compareTo and equals build on those getters, and matches assigns each post to the image or post
 * filter.
 */
package io.aida.plato.models;
import json.JsonHelper;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import io.aida.plato.app.R;
import app.json.JsonObjectBuilder;
import app.json.Json;
import app.util.StringUtils;

import java.util.Date;

import org.json.JSONObject;

public final class Post extends JsonModel implements Rankable2, IdentityHolder, StringPredicate, Identifiable {
    public static final Companion companion;
    /**
     * Filter name that posts with an image URL match.
     */
    private static final String imageTypeName;
    /**
     * Type name returned by getSubtitle, itemType and Companion.getTypeName. It is also the filter
     * name for posts without an image.
     */
    private static final String typeName;
    private final int commentCount;
    private final MentionedUserList entityMentions;
    private final String identity;
    private final String imageUrl;
    private final Tally likes;
    private final int netVotes;
    private final Date time;
    private final String title;
    private final UserList topLikers;
    private final Date updatedTime;
    private final User2 user;
    private final CategoryList5 categories;
    private final String text;
    private final String videoUrl;
    private final String audioUrl;
    private final String featureSelectionId;

    static {
        companion = new Companion(null);
        typeName = "Post";
        imageTypeName = "image";
    }

    public Post(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        final JsonHelper instance = JsonHelper.INSTANCE;
        this.text = instance.getStringOrNull(jsonObject, "text");
        this.title = instance.getStringOr(jsonObject, "title", "");
        this.imageUrl = instance.getStringOrNull(jsonObject, "image_url");
        this.videoUrl = instance.getStringOrNull(jsonObject, "video_url");
        this.audioUrl = instance.getStringOrNull(jsonObject, "audio_url");
        final String identity = instance.getStringOrNull(jsonObject, "identity");
        Intrinsics.checkNotNull(identity);
        this.identity = identity;
        this.featureSelectionId = instance.getStringOr(jsonObject, "feature_selection_id", "");
        // A post without "likes" gets an object with count 0, so the Tally is built from a zero
        // count.
        this.likes = new Tally(instance.getObjectOr(jsonObject, "likes", new JsonObjectBuilder().putInt("count", 0).build()));
        this.time = instance.getEpochDate(jsonObject, "time");
        this.updatedTime = instance.getEpochDate(jsonObject, "updated_time");
        this.user = new User2(instance.getObjectOr(jsonObject, "user", new JSONObject()));
        // Reads the count inside the "comments" object. When that object or its count is absent,
        // the result is 0.
        this.commentCount = instance.getIntOr(instance.getObjectOr(jsonObject, "comments", new JsonObjectBuilder().putInt("count", 0).build()), "count", 0);
        instance.getIntOr(jsonObject, "up_votes", 0);
        instance.getIntOr(jsonObject, "down_votes", 0);
        this.netVotes = instance.getIntOr(jsonObject, "net_votes", 0);
        this.topLikers = new UserList(instance.getArrayOrEmpty(jsonObject, "top_likers"));
        this.categories = new CategoryList5(instance.getArrayOrEmpty(jsonObject, "categories"));
        this.entityMentions = new MentionedUserList(instance.getArrayOrEmpty(jsonObject, "entity_mentions"));
    }

    // Newer posts come first.
    @Override
    public int compareTo(Rankable2 other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Compares the "updated_time" dates returned by getCreatedAt2. Equal dates give 0, and an
        // earlier date returns 1, which pushes it after later ones.
        return Intrinsics.areEqual(this.getCreatedAt2(), other.getCreatedAt2()) ? 0 :
                this.getCreatedAt2().before(other.getCreatedAt2()) ? 1 : -1;
    }

    @Override
    public boolean equals(Object other) {
        // Two items are equal when their ids match, whatever their class, so a Post can equal any
        // other Rankable2 with the same identity.
        return other instanceof Rankable2 && Intrinsics.areEqual(this.getId(), ((Rankable2) other).getId());
    }

    public final MentionedUserList getEntityMentions() {
        return this.entityMentions;
    }

    public final Category getFirstCategory() {
        // Returns null when the post has no categories.
        return (this.categories.size() > 0) ? this.categories.get(0) : null;
    }

    @Override
    public String getId() {
        return this.getIdentity();
    }

    @Override
    public String getIdentity() {
        return this.identity;
    }

    @Override
    public String getImageUrl() {
        return this.imageUrl;
    }

    public final User2 getUser() {
        return this.user;
    }

    public final String getText() {
        return this.text;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public String getSubtitle() {
        return Post.typeName;
    }

    @Override
    public String getName() {
        return this.videoUrl;
    }

    public final Category getSecondCategory() {
        // Returns null unless there are at least two categories.
        return (this.categories.size() > 1) ? this.categories.get(1) : null;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    @Override
    public Date getCreatedAt2() {
        return this.updatedTime;
    }

    @Override
    public Date getUpdatedAt() {
        return this.time;
    }

    @Override
    public String getTitle2() {
        return this.user.getFirstName();
    }

    @Override
    public String getDescription() {
        // Strips leading and trailing whitespace. A post without text gives null.
        final String text = this.text;
        if (text == null) {
            return null;
        }
        return StringsKt.trim(text).toString();
    }

    @Override
    public Integer getCount() {
        // Always returns the default profile drawable resource id rather than a count.
        return R.drawable.profile_default;
    }

    @Override
    public int getKind() {
        return this.commentCount;
    }

    /** The type name (getSubtitle) under the name the forum's post comments screen calls. */
    public final String itemType() {
        return Post.typeName;
    }

    public final int getNetVotes() {
        return this.netVotes;
    }

    public final String getFeatureSelectionId() {
        return this.featureSelectionId;
    }

    @Override
    public UserList getSettings() {
        return this.topLikers;
    }

    @Override
    public int getCountValue() {
        // The likes total from the "likes" object, or 0 when that object is absent.
        return this.likes.getCount();
    }

    // Posts with an image match the image filter, all others the post type filter.
    public boolean matches(String filter) {
        Intrinsics.checkNotNullParameter(filter, "filter");
        // The comparison is exact and case-sensitive, so "post" or "Image" match nothing.
        if (StringUtils.isNotEmpty(this.imageUrl)) {
            return Intrinsics.areEqual(filter, Post.imageTypeName);
        }
        return Intrinsics.areEqual(filter, Post.typeName);
    }

    /**
     * Gives static access to the type name. The static initializer builds it through the marker
     * constructor with null.
     */
    public static final class Companion {
        private Companion() {
            super();
        }

        public final String getTypeName() {
            return Post.typeName;
        }

        public Companion(final DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
