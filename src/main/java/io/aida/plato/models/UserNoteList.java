/*
 * Holds user notes in an ArrayList; the Object-typed contains, indexOf, lastIndexOf and remove
 * return false or -1 for non-UserNote arguments and otherwise cast to reach typed overloads that
 * call ArrayList directly.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public final class UserNoteList extends ArrayList<UserNote> {
    public UserNoteList(@NotNull Collection<UserNote> collection) {
        super(collection);
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof UserNote)) {
            return false;
        }

        // The cast selects contains(UserNote), so this does not call itself.
        return contains((UserNote) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof UserNote)) {
            return -1;
        }

        return indexOf((UserNote) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof UserNote)) {
            return -1;
        }

        return lastIndexOf((UserNote) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof UserNote)) {
            return false;
        }

        return remove((UserNote) obj);
    }

    @Override
    public final int size() {
        return count();
    }

    public boolean contains(UserNote obj) {
        return super.contains(obj);
    }

    public int count() {
        // Calls super.size() because size() routes here.
        return super.size();
    }

    public int indexOf(UserNote obj) {
        return super.indexOf(obj);
    }

    public int lastIndexOf(UserNote obj) {
        return super.lastIndexOf(obj);
    }

    public boolean remove(UserNote obj) {
        return super.remove(obj);
    }

    @NotNull
    public final UserNoteList copy() {
        // Builds a new list with the same notes in the same order; later adds or removes on either
        // list do not affect the other, but the notes are shared.
        return new UserNoteList(this);
    }
}
