/*
 * Parses a presentation JSON object into a RankedModel with an identity, a creation time, a like
 * tally, a comment count and an optional slideshow. A missing likes or comments object is replaced
 * by {"count": 0}, so both counts default to 0. getCountValue reports likes, getKind reports the
 * comment count, and getRank is fixed at 0. The type name is reachable as TYPE, through the
 * Companion instance and through typeName.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.Date;

import app.json.JsonHelper;
import app.json.Json;
import app.json.JsonObjectBuilder;
import org.json.JSONObject;

public final class Presentation extends RankedModel<Presentation> implements IdentityHolder {
    private static final String TYPE_NAME = "Presentation";
    public static final String TYPE = TYPE_NAME;
    private final String identity;
    private final Date createdAt;
    private final Presentation2 slideshow;
    private final int commentCount;
    private final Tally likes;

    public Presentation(JSONObject json) {
        super(json.toString());

        Intrinsics.checkNotNullParameter(json, "json");

        // identity falls back to an empty string, not null.
        identity = Json.INSTANCE.getStringOr(json, "identity", "");
        createdAt = Json.INSTANCE.getEpochDate(json,"time");
        JSONObject likesJson = Json.INSTANCE.getObjectOr(json,"likes", new JsonObjectBuilder().putInt("count", 0).build());
        likes = new Tally(likesJson);
        JSONObject commentsJson = Json.INSTANCE.getObjectOr(json,"comments", new JsonObjectBuilder().putInt("count", 0).build());
        // The count is 0 both when comments is missing and when it lacks a count key.
        commentCount = Json.INSTANCE.getIntOr(commentsJson,"count",0);
        JSONObject slideshowJson = Json.INSTANCE.getObjectOrNull(json,"slideshow");
        // slideshow is null when no slideshow object is present, so callers of getSlideshow must
        // check for null.
        slideshow = Json.INSTANCE.getObjectOrNull(json,"slideshow") == null ? null : new Presentation2(slideshowJson);
        JSONObject localNotificationJson = Json.INSTANCE.getObjectOrNull(json, "local_notification");
        if (Json.INSTANCE.getObjectOrNull(json, "local_notification") != null) {
            new Notification2(localNotificationJson);
        }
    }

    @Override
    public UserList getSettings() {
        // Each call returns a new, empty UserList.
        return new UserList();
    }

    @Override
    public int getCountValue() {
        return likes.getCount();
    }

    public final Presentation2 getSlideshow() {
        return slideshow;
    }

    public final Date getCreatedAt() {
        return createdAt;
    }


    @Override
    public int getKind() {
        return commentCount;
    }

    @Override
    public int getRank() {
        return 0;
    }

    @Override
    public String getIdentity() {
        return identity;
    }


    public static final class Companion {

        public final String getTypeName() {
            return Presentation.TYPE_NAME;
        }

        /**
         * Private constructor; the static Companion field holds the only instance.
         */
        private Companion() {
        }
    }
    public static final Companion Companion = new Companion();

    /** TYPE_NAME for Kotlin callers (LikesFragment), which read Presentation.Companion as the nested class. */
    public static String typeName() {
        return TYPE_NAME;
    }
}
