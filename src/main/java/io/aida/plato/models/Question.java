/*
 * Parses a question JSON object into a model that can be shown in a feed and sorted. The
 * constructor requires 'id' and fills the other fields with defaults when their keys are missing.
 * The FeedItem getters map these values onto feed slots such as description, subtitle and title,
 * returning fixed values or null where a question has nothing to show. compareTo sorts questions
 * by creation time, newest first.
 */
package io.aida.plato.models;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Date;

import app.feed.FeedItem;
import json.JsonHelper;
import app.json.JsonObjectBuilder;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Question extends JsonModel implements Comparable<Question>, Identifiable, FeedItem {

    private final String identity;
    private final String title;
    private final int netVotes;
    private final Date createdAt;
    private final String sessionIdentity;
    private final int commentCount;
    private final User2 user;
    private final boolean hidden;

    public Question(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;

        identity = helper.getStringOrNull(jsonObject, "id");
        // A missing 'id' makes this throw, so getId and getIdentity never return null.
        Intrinsics.checkNotNull(identity);

        title = helper.getStringOrNull(jsonObject, "title");

        // A missing user becomes an empty object, so user is never null and getTitle2 can call it
        // directly.
        JSONObject userObject = helper.getObjectOr(jsonObject, "user", new JSONObject());
        user = new User2(userObject);

        createdAt = helper.getEpochDate(jsonObject, "time");

        hidden = helper.getBooleanOr(jsonObject, "hidden", false);

        sessionIdentity = helper.getStringOr(jsonObject, "session_identity", "");

        helper.getIntOr(jsonObject, "up_votes", 0);
        helper.getIntOr(jsonObject, "down_votes", 0);
        netVotes = helper.getIntOr(jsonObject, "net_votes", 0);

        // The comment count sits in comments.count; a missing object and a missing key both give
        // 0.
        JsonObjectBuilder defaultCount = new JsonObjectBuilder().putInt("count", 0);
        JSONObject commentCountData = helper.getObjectOr(jsonObject, "comments", defaultCount.build());
        commentCount = helper.getIntOr(commentCountData, "count", 0);
    }

    @Override
    public Date getCreatedAt2() {
        return createdAt;
    }

    @Override
    public String getDescription() {
        return title;
    }

    @Override
    public String getId() {
        return identity;
    }

    @Override
    public String getIdentity() {
        return identity;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return "QUESTION";
    }

    @Override
    public String getName() {
        return null;
    }

    public final String getText() {
        return title;
    }

    /**
     * Reports the creation time as the update time; no separate update field is read.
     */
    @Override
    public Date getUpdatedAt() {
        Date date = getCreatedAt2();
        return date;
    }

    /**
     * Returns the profile_timeline drawable resource id, not a count read from JSON.
     */
    @Override
    public Integer getCount() {
        return R.drawable.profile_timeline;
    }

    @Override
    public String getTitle2() {
        String fullName = user.getFullName();
        return fullName;
    }


    /**
     * Later questions sort first: if this one was created at 10:00 and other at 11:00, before is
     * true and the result is 1, placing this after other. Equal times return 0.
     */
    @Override
    public int compareTo(Question other) {
        Intrinsics.checkNotNullParameter(other, "other");
        if (Intrinsics.areEqual((getCreatedAt2()), other.getCreatedAt2())) {
            return 0;
        }
        return (getCreatedAt2().before(other.getCreatedAt2())) ? 1 : -1;
    }

    public final User2 getUser() {
        return user;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final int getNetVotes() {
        return netVotes;
    }

    public final String getSessionIdentity() {
        return sessionIdentity;
    }

    public final Date getCreatedAt() {
        return createdAt;
    }

    public final int getCommentCount() {
        return commentCount;
    }

    static {
        new Question.Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
