/*
 * Builds a ranked gallery entry from a JSON object: title, image, video and audio URLs, creation
 * time, an optional attached document, a like tally, the top likers and a comment count. The rank
 * is the "position" value, so compareTo orders items by ascending position. The "id" key is
 * required and feeds both getId and getIdentity. Construction throws if the helper yields null for
 * it.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import java.util.Date;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class GalleryItem2 extends RankedModel<GalleryItem2> implements IdentityHolder {

    @NotNull
    private final String title;

    @NotNull
    private final String imageUrl;

    @NotNull
    private final String videoId;

    @NotNull
    private final String videoUrl;

    @NotNull
    private final String audioUrl;

    @NotNull
    private final Date createdAt;
    private final int position;

    @NotNull
    private final Tally likes;

    @NotNull
    private final UserList topLikers;

    @NotNull
    private final String itemId;

    @Nullable
    private final Document document;

    @NotNull
    private final String identity;
    private final int commentCount;

    @NotNull
    public static final Companion COMPANION = new Companion((DefaultConstructorMarker) null);

    @NotNull
    private static final String TAG = "GalleryItem";

    public GalleryItem2(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;
        String empty = "";
        this.title = helper.getStringOr(jsonObject, "title", empty);
        helper.getStringOrNull(jsonObject, "description");
        helper.getIntOr(jsonObject, "kind", 0);
        this.imageUrl = helper.getStringOr(jsonObject, "image_url", empty);
        this.videoId = helper.getStringOr(jsonObject, "video_id", empty);
        this.videoUrl = helper.getStringOr(jsonObject, "video_url", empty);
        // This fixed URL is the fallback when the JSON has no "audio_url", so an item without that
        // key still reports an audio URL instead of an empty string.
        String defaultAudio = "https://static.media-host.example/statics/vonnegut.mp3";
        this.audioUrl = helper.getStringOr(jsonObject, "audio_url", defaultAudio);
        String stringOrNull = helper.getStringOrNull(jsonObject, "id");
        // checkNotNull throws a NullPointerException when "id" yields null, so a gallery item
        // cannot be built without an id.
        Intrinsics.checkNotNull(stringOrNull);
        this.itemId = stringOrNull;
        // A missing "position" gives rank 0, which places the item ahead of any item with a
        // positive position.
        this.position = helper.getIntOr(jsonObject, "position", 0);
        this.createdAt = helper.getEpochDate(jsonObject, "time");
        // The object is fetched once to test for null and again to build the Document, so document
        // stays null whenever the "document" key yields no object.
        this.document = helper.getObjectOrNull(jsonObject, "document") == null ? null : new Document(helper.getObjectOrNull(jsonObject, "document"));
        // When "likes" is missing, the object {"count": 0} is passed instead, so the Tally and
        // getCountValue report zero likes rather than failing.
        this.likes = new Tally(helper.getObjectOr(jsonObject, "likes", new JsonObjectBuilder().putInt("count", 0).build()));
        String stringOrNull2 = helper.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(stringOrNull2);
        // Identity is read from the same "id" key as itemId, so getId and getIdentity return equal
        // strings.
        this.identity = stringOrNull2;
        // The count is read from the nested comments.count. A missing "comments" object or a
        // missing "count" both give 0. For example, {"comments": {"count": 7}} yields 7.
        this.commentCount = helper.getIntOr(helper.getObjectOr(jsonObject, "comments", new JsonObjectBuilder().putInt("count", 0).build()), "count", 0);
        // A missing "top_likers" array becomes an empty array, so topLikers is always a list,
        // possibly with no users.
        this.topLikers = new UserList(helper.getArrayOrEmpty(jsonObject, "top_likers"));
    }

    @NotNull
    public final String getTitle() {
        return this.title;
    }

    @NotNull
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @NotNull
    public final String getVideoId() {
        return this.videoId;
    }

    @NotNull
    public final String getVideoUrl() {
        return this.videoUrl;
    }

    @NotNull
    public final String getAudioUrl() {
        return this.audioUrl;
    }

    @Nullable
    public final Document getDocument() {
        return this.document;
    }

    /**
     * The suffix test is case-sensitive (ignoreCase false) and checks only the letters, not a dot.
     * "a.gif" gives true, "a.GIF" gives false, and "xgif" gives true.
     */
    public final boolean isGif() {
        return StringsKt.endsWith(this.imageUrl, "gif", false);
    }

    @NotNull
    public final Date getCreatedAt() {
        return this.createdAt;
    }

    @NotNull
    public final String getId() {
        return this.itemId;
    }

    @Override
    public int compareTo(@NotNull GalleryItem2 another) {
        Intrinsics.checkNotNullParameter(another, "another");
        return getRank() - another.getRank();
    }

    @Override
    public int getRank() {
        return this.position;
    }

    @Override
    @NotNull
    public String getIdentity() {
        return this.identity;
    }

    /**
     * The like count is taken from the Tally built from "likes", which is 0 when that key was
     * missing.
     */
    @Override
    public int getCountValue() {
        return this.likes.getCount();
    }

    /**
     * This returns the comment count parsed from comments.count, not the "kind" key.
     */
    @Override
    public int getKind() {
        return this.commentCount;
    }

    @Override
    @NotNull
    public UserList getSettings() {
        return this.topLikers;
    }

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final String getTAG() {
            // The tag is the literal "GalleryItem".
            return GalleryItem2.TAG;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
