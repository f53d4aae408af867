/*
 * Event parses one engagement item: a required id and integer kind, a time from an epoch value, a
 * cover list, a title and a closed flag. The kind is exposed through isKindZero, isKindOne and
 * isKindTwo, which the contest-named methods at the end reuse, and hasCover tells whether the
 * cover list has any entries.
 */
package io.aida.plato.models;

import java.util.Date;

import json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Event extends EngagementItem {
    private final TagList2 cover;
    private final boolean closed;
    private final String id;
    private final int kind;
    private final Date time;
    private final String title;

    static {
        new EventCompanion(null);
    }

    public static final class EventCompanion {
        private EventCompanion() {
        }

        public EventCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public Event(JSONObject jsonObject) {
        super(jsonObject);
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Both id and kind are required; if either is missing, checkNotNull throws and no Event is
        // built.
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
        this.time = jsonHelper.getEpochDate(jsonObject, "time");
        Integer intOrNull = jsonHelper.getIntOrNull(jsonObject, "kind");
        Intrinsics.checkNotNull(intOrNull);
        this.kind = intOrNull;
        // cover is always a list, empty when "cover" is absent, which hasCover relies on.
        this.cover = new TagList2(jsonHelper.getArrayOrEmpty(jsonObject, "cover"));
        // title defaults to "" and is_closed to false when absent.
        this.title = jsonHelper.getStringOr(jsonObject, "title", "");
        this.closed = jsonHelper.getBooleanOr(jsonObject, "is_closed", false);
    }

    public final Date getTime() {
        return this.time;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final TagList2 getCover() {
        return this.cover;
    }

    public final boolean hasCover() {
        return !this.cover.isEmpty();
    }

    /**
     * A kind other than 0, 1 or 2 makes all three kind checks false.
     */
    public final boolean isKindZero() {
        return this.kind == 0;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final boolean isKindOne() {
        return this.kind == 1;
    }

    public final boolean isKindTwo() {
        return this.kind == 2;
    }

    // The post contest card's names: the start is the time; kinds 0, 1 and 2 are the caption, video and photo contests.
    public final Date getStartTime() {
        return getTime();
    }

    public final boolean isCaptionContest() {
        return isKindZero();
    }

    public final boolean isVideoContest() {
        return isKindOne();
    }

    public final boolean isPhotoContest() {
        return isKindTwo();
    }
}
