package io.aida.plato.models;

import java.util.Date;

import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import org.json.JSONObject;

/**
 * Ranked presentation. Its count value is the like count, getKind returns the comment count, and
 * getRank is always 0.
 */
public final class Presentation extends RankedModel<Presentation> implements IdentityHolder {
    private static final String TYPE_NAME = "Presentation";
    private final String identity;
    private final Date createdAt;
    private final Presentation2 slideshow;
    private final int commentCount;
    private final Tally likes;

    public Presentation(JSONObject json) {
        super(json.toString());

        wn.j_2.e(json, "json");

        identity = JsonHelper.getStringOr(json, "identity", "");
        createdAt = JsonHelper.getEpochDate(json,"time");
        // A missing "likes" or "comments" object becomes {"count":0}, so both counts default to 0
        // rather than failing.
        JSONObject likesJson = JsonHelper.getObjectOr(json,"likes", new JsonObjectBuilder().putInt("count", 0).build());
        likes = new Tally(likesJson);
        JSONObject commentsJson = JsonHelper.getObjectOr(json,"comments", new JsonObjectBuilder().putInt("count", 0).build());
        commentCount = JsonHelper.getIntOr(commentsJson,"count",0);
        JSONObject slideshowJson = JsonHelper.getObjectOrNull(json,"slideshow");
        // The slideshow stays null when "slideshow" is absent, so callers of getSlideshow must
        // handle null.
        slideshow = JsonHelper.getObjectOrNull(json,"slideshow") == null ? null : new Presentation2(slideshowJson);
        JSONObject localNotificationJson = JsonHelper.getObjectOrNull(json, "local_notification");
        if (JsonHelper.getObjectOrNull(json, "local_notification") != null) {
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


    /**
     * Exposes TYPE_NAME, "Presentation", without needing an instance.
     */
    public static final class Companion {

        public final String getTypeName() {
            return Presentation.TYPE_NAME;
        }

        private Companion() {
        }
    }
    public static final Companion Companion = new Companion();
}
