/*
 * Builds the pieces of one puzzle from a JSON array, with every piece sharing the given puzzle,
 * and sorts them by current index so list order follows the grid. isSolved reports whether every
 * piece sits at its correct index. The Object overloads of contains, indexOf, lastIndexOf and
 * remove answer false or -1 for non-pieces and otherwise delegate to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PuzzlePieceList extends ArrayList<PuzzlePiece> {

    public PuzzlePieceList(JSONArray post, Puzzle puzzle) {
        Intrinsics.checkNotNullParameter(post, "post");
        Intrinsics.checkNotNullParameter(puzzle, "puzzle");
        int length = post.length();
        // An empty array returns early, and a null object at any index makes checkNotNull throw.
        if (length <= 0) {
            return;
        }
        int index = 0;
        do {
            int current = index++;
            JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(post, current);
            Intrinsics.checkNotNull(jsonObject);
            add(new PuzzlePiece(jsonObject, puzzle));
        } while (index < length);

        // The list is sorted once here; later setSortIndex calls don't reorder it.
        Collections.sort(this);
    }

    public boolean containsPiece(PuzzlePiece element) {
        return super.contains(element);
    }

    @Override
    public final boolean contains(Object element) {
        return !(element instanceof PuzzlePiece) ? false : containsPiece((PuzzlePiece) element);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOfPiece(PuzzlePiece element) {
        return super.indexOf(element);
    }

    /**
     * Stops at the first misplaced piece, and an empty list counts as solved.
     */
    public final boolean isSolved() {
        Iterator<PuzzlePiece> iterator = iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isInPlace()) {
                return false;
            }
        }
        return true;
    }

    public int lastIndexOfPiece(PuzzlePiece element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof PuzzlePiece) ? -1 : indexOfPiece((PuzzlePiece) element);
    }

    public boolean removePiece(PuzzlePiece element) {
        return super.remove(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof PuzzlePiece) ? -1 : lastIndexOfPiece((PuzzlePiece) element);
    }

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof PuzzlePiece) ? false : removePiece((PuzzlePiece) element);
    }

    @Override
    public final int size() {
        return getSize();
    }
}
