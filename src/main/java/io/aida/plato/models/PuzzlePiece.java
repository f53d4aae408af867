/*
 * Places one puzzle image piece on a grid as wide as its puzzle, turning each column and row pair
 * into a single row-major index. The current index starts from the JSON x and y, the correct index
 * comes from realx and realy, and the piece is in place when the two are equal. Pieces sort by
 * current index.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class PuzzlePiece extends JsonModel implements Comparable<PuzzlePiece> {
    private final Puzzle puzzle;
    private final String imageUrl;
    private final int realX;
    private final int realY;
    private final int gridX;
    private final int gridY;
    private int sortIndex;

    public PuzzlePiece(JSONObject jsonObject, Puzzle puzzle) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullParameter(puzzle, "puzzle");
        this.puzzle = puzzle;
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getStringOrNull(jsonObject, "id");
        this.imageUrl = jsonHelper.getStringOrNull(jsonObject, "image_url");
        this.realX = jsonHelper.getIntOr(jsonObject, "realx", 0);
        this.realY = jsonHelper.getIntOr(jsonObject, "realy", 0);
        this.gridX = jsonHelper.getIntOr(jsonObject, "x", 0);
        this.gridY = jsonHelper.getIntOr(jsonObject, "y", 0);
        // Example: with width 4, x 1 and y 2, the index is 4 * 2 + 1 = 9.
        this.sortIndex = puzzle.getWidth() * this.gridY + this.gridX;
    }

    @Override
    public int compareTo(PuzzlePiece puzzlePiece) {
        Intrinsics.checkNotNullParameter(puzzlePiece, "puzzlePiece");
        return (this.sortIndex == puzzlePiece.sortIndex) ? 0 : ((this.sortIndex < puzzlePiece.sortIndex) ? -1 : 1);
    }

    public final int getSortIndex() {
        return this.sortIndex;
    }

    public final boolean isInPlace() {
        return (this.sortIndex == getCorrectIndex());
    }

    public final int getCorrectIndex() {
        return this.puzzle.getWidth() * this.realY + this.realX;
    }

    /**
     * Moving a piece changes only this index; no list that holds the piece is re-sorted here.
     */
    public final void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }
}
