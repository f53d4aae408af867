/*
 * Parses a puzzle game from JSON: a required id, a title, a grid width that defaults to 6, an
 * epoch time, cover tags, its pieces and a closed flag. Puzzles order by time with the newest
 * first, and TAG names the type for screens through itemType and Companion.getTag.
 */
package io.aida.plato.models;

import java.util.Date;

import app.json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class Puzzle extends EngagementItem implements Comparable<Puzzle> {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "Puzzle";

    /** The type name ("Puzzle") the screens tag puzzle events with. */
    public static String itemType() {
        return TAG;
    }
    private final TagList2 cover;
    private final boolean closed;
    private final String id;
    private final PuzzlePieceList pieces;
    private final Date time;
    private final String title;
    private final int width;

    public Puzzle(JSONObject jsonObject) {
        super(jsonObject);
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        String stringOrNull = jsonHelper.getStringOrNull(jsonObject, "id");
        Intrinsics.checkNotNull(stringOrNull);
        this.id = stringOrNull;
        this.title = jsonHelper.getStringOrNull(jsonObject, "title");
        jsonHelper.getStringOrNull(jsonObject, "description");
        this.width = jsonHelper.getIntOr(jsonObject, "width", 6);
        jsonHelper.getIntOr(jsonObject, "height", 6);
        this.time = jsonHelper.getEpochDate(jsonObject, "time");
        this.cover = new TagList2(jsonHelper.getArrayOrEmpty(jsonObject, "cover"));
        // The pieces list receives this puzzle while it is still being built; closed is assigned
        // only afterwards, so code running inside that constructor reads closed as false.
        this.pieces = new PuzzlePieceList(jsonHelper.getArrayOrEmpty(jsonObject, "puzzle_pieces"), this);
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

    public final int getWidth() {
        return this.width;
    }

    @Override
    public int compareTo(Puzzle anotherObj) {
        Intrinsics.checkNotNullParameter(anotherObj, "anotherObj");
        // Orders newest first: equal times give 0, an earlier this.time gives 1 and a later one
        // -1, so a 10:00 puzzle sorts after an 11:00 one. Two null times compare as equal.
        return Intrinsics.areEqual(this.time, anotherObj.time) ? 0 : this.time.before(anotherObj.time) ? 1 : -1;
    }

    public final TagList2 getCoverImages() {
        return this.cover;
    }

    public final PuzzlePieceList getPieces() {
        return this.pieces;
    }

    /**
     * True when the cover array held at least one entry.
     */
    public final boolean hasCoverImages() {
        return !this.cover.isEmpty();
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the same constant as itemType.
         */
        public final String getTag() {
            return Puzzle.TAG;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
