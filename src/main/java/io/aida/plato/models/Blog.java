/*
 * Turns one blog post's JSON into a read-only model whose constructor reads every field once and
 * passes the raw JSON text to the parent constructor. Missing keys fall back to an empty string,
 * an empty array or a zero count. Getters expose these values, some under names required by the
 * ordered-entity and identity-holder contracts, and a second group of methods repeats them under
 * other names. The type name is set once in a static block and shared by every instance, by the
 * companion and by itemType().
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Date;

import json.JsonHelper;
import app.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Blog extends OrderedJsonEntity<Blog> implements IdentityHolder {

    public static final Companion companion;

    private final String title;
    private final String content;
    private final TagList2 cover;
    private final Date createdAt;
    private final Venue location;
    private final String identity;
    private final String type;
    private final Tally likes;
    private final int commentCount;
    private final UserList creators;
    private final UserList topLikers;
    private int rank;

    public Blog(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        Intrinsics.checkNotNullExpressionValue(json.toString(), "json.toString()");

        // Copied from the static TYPE_NAME, which the static block has already assigned before any
        // instance can be built, so every blog reports the same type.
        type = TYPE_NAME;

        JsonHelper helper = JsonHelper.INSTANCE;

        title = helper.getStringOr(json, "title", "");
        content = helper.getStringOr(json, "content", "");

        JSONArray coverItems = helper.getArrayOrEmpty(json, "cover");
        cover = new TagList2(coverItems);

        JSONArray creatorsList = helper.getArrayOrEmpty(json, "creators");
        creators = new UserList(creatorsList);

        createdAt = helper.getEpochDate(json, "time");

        // When 'likes' is absent, a default object with count 0 is built so that Tally always
        // receives an object and the like count reads 0.
        JsonObjectBuilder defaultTally = new JsonObjectBuilder().putInt("count", 0);
        JSONObject likesObject = helper.getObjectOr(json, "likes", defaultTally.build());
        likes = new Tally(likesObject);

        // Unlike the other keys read here, identity has no default: if it is missing, checkNotNull
        // throws and no Blog is created.
        String identity = helper.getStringOrNull(json, "identity");
        Intrinsics.checkNotNull(identity);
        this.identity = identity;

        // The comment count sits in a nested object; a missing 'comments' object and a missing
        // 'count' inside it both give 0, e.g. {"comments":{}} yields 0.
        JSONObject commentCountData = helper.getObjectOr(json, "comments", new JsonObjectBuilder().putInt("count", 0).build());
        commentCount = helper.getIntOr(commentCountData, "count", 0);

        JSONArray topLikersObjects = helper.getArrayOrEmpty(json, "top_likers");
        topLikers = new UserList(topLikersObjects);

        // location stays null when the key is absent, so callers of getLocation must handle null.
        JSONObject locationObject = helper.getObjectOrNull(json, "location");
        if (locationObject != null) {
            location = new Venue(locationObject);
        } else {
            location = null;
        }
    }


    /**
     * Returns item 0 of the cover list, or null when the cover or its item list is null.
     */
    public final String getCoverUrl() {
        String coverUrl = null;
        if (cover != null) {
            ArrayList<String> items = cover.getItems();
            if (items != null) {
                coverUrl = items.get(0);
            }
        }
        return coverUrl;
    }

    @Override
    public int getRank() {
        return rank;
    }

    public final String getContent() {
        return content;
    }

    public final TagList2 getCover() {
        return cover;
    }

    /**
     * Takes the first entry of creators, or returns null when the 'creators' array was empty or
     * missing.
     */
    public final User2 getFirstCreator() {
        User2 creator = null;
        if (creators.size() > 0) {
            creator = creators.get(0);
        }
        return creator;
    }

    /**
     * Reports the likes tally's count, which is 0 when the JSON had no likes object.
     */
    @Override
    public int getCountValue() {
        return likes.getCount();
    }

    /**
     * Returns the comment count read from comments.count.
     */
    @Override
    public int getKind() {
        return commentCount;
    }

    /**
     * Returns the list built from 'top_likers', empty when that array is absent.
     */
    @Override
    public UserList getSettings() {
        return topLikers;
    }

    /**
     * True only when the cover list holds at least one item; callers can check this before
     * getCoverUrl, which reads item 0.
     */
    public final boolean hasCover() {
        return ((cover != null) && (cover.getItems().size() > 0));
    }

    public final String getType() {
        return type;
    }

    public final String getTitle() {
        return title;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    public final Date getCreatedAt() {
        return createdAt;
    }

    public final Venue getLocation() {
        return location;
    }


    static {
        // TYPE_NAME is assigned here, above its declaration, which Java allows for a simple-name
        // assignment; the companion is created first but reads TYPE_NAME only when getTypeName is
        // called.
        companion = new Blog.Companion(null);
        TYPE_NAME = "Blog";
    }

    private static final String TYPE_NAME;

    /** The type name ("Blog") the screens tag blog events and comments with. */
    public static String itemType() {
        return TYPE_NAME;
    }

    /** hasCover, getFirstCreator, getKind, getCoverUrl and getType under the names the blog screen uses. */
    public final boolean hasImage() {
        return hasCover();
    }

    public final User2 getAuthor() {
        return getFirstCreator();
    }

    public final int getCommentsCount() {
        return getKind();
    }

    public final String getImageUrl() {
        return getCoverUrl();
    }

    public final String getLikableType() {
        return getType();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the same shared type name as itemType().
         */
        public final String getTypeName() {
            return TYPE_NAME;
        }

        /**
         * Ignores its marker argument and delegates to the private constructor; the static block
         * calls it with null.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
