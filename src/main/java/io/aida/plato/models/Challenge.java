/*
 * Parses a challenge from JSON into its identity, title, time, cover tags and task list, and
 * orders challenges by time with the latest first.
 */
package io.aida.plato.models;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class Challenge extends JsonModel implements Comparable<Challenge> {

    private final TagList2 cover;
    private final String title;
    private final String identity;
    private final Date time;
    private final ChallengeTaskList challengeTasks;

    public Challenge(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        String s = JsonHelper.INSTANCE.getStringOrNull(json, "identity");
        // identity and title are required, and a null from either read stops construction with an
        // exception; the task and cover lists fall back to empty arrays instead.
        Intrinsics.checkNotNull(s);
        identity = s;
        challengeTasks = new ChallengeTaskList(JsonHelper.INSTANCE.getArrayOrEmpty(json, "challenge_tasks"));
        cover = new TagList2(JsonHelper.INSTANCE.getArrayOrEmpty(json, "cover"));
        String s1 = JsonHelper.INSTANCE.getStringOrNull(json, "title");
        Intrinsics.checkNotNull(s1);
        title = s1;
        String description = JsonHelper.INSTANCE.getStringOrNull(json, "description");
        boolean isClosed = JsonHelper.INSTANCE.getBooleanOr(json, "is_closed", false);
        time = JsonHelper.INSTANCE.getEpochDate(json, "time");
    }

    @Override
    public int compareTo(@NotNull Challenge another) {
        Intrinsics.checkNotNullParameter(another, "another");

        // Equal times, including two null times, give 0, and the before() comparison is skipped.
        if(Intrinsics.areEqual(this.time, another.time)) {
            return 0;
        }

        // An earlier time returns 1, so it sorts after the later one. A challenge at 09:00
        // compared with one at 10:00 gives 1, which puts 10:00 first.
        return this.time.before(another.time) ? 1 : -1;
    }

    public final ChallengeTaskList getChallengeTasks() {
        return challengeTasks;
    }

    public final TagList2 getCover() {
        return cover;
    }

    public final boolean hasCover() {
        return !cover.isEmpty();
    }

    public final String getIdentity() {
        return identity;
    }

    public final String getTitle() {
        return title;
    }


    /** The cover under the names the task screen reads it by. */
    public final boolean hasImage() {
        return hasCover();
    }

    public final TagList2 getImage() {
        return getCover();
    }
}
