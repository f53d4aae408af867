/*
 * Keeps a list of UserScore entries sorted by their natural order after each add(UserScore) and
 * replacePlayer call. The Object-typed lookup and remove methods return false or -1 for
 * non-UserScore arguments and otherwise delegate to the ArrayList versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerList extends ArrayList<UserScore> {

    /**
     * Appends, then re-sorts the whole list, so the new element's index depends on its ordering
     * rather than on insertion. Other ArrayList insertion methods are not overridden and do not
     * sort.
     */
    public boolean add(UserScore element) {
        Intrinsics.checkNotNullParameter(element, "element");

        boolean res = super.add(element);
        Collections.sort(this);
        return res;
    }

    public final boolean contains(Object o) {
        if (!(o instanceof UserScore)) {
            return false;
        }
        return rawContains((UserScore) o);
    }

    public boolean rawContains(UserScore item) {
        return super.contains(item);
    }

    public int rawSize() {
        return super.size();
    }

    public int rawIndexOf(UserScore item) {
        return super.indexOf(item);
    }

    public int rawLastIndexOf(UserScore item) {
        return super.lastIndexOf(item);
    }

    public final int indexOf(Object o) {
        if (!(o instanceof UserScore)) {
            return -1;
        }
        return rawIndexOf((UserScore) o);
    }

    public boolean rawRemove(UserScore item) {
        return super.remove(item);
    }

    /**
     * Finds the first entry whose getId() equals the new player's, using a null-safe comparison,
     * overwrites it in place, then re-sorts. With no matching id nothing is added, though the list
     * is still sorted.
     */
    public final void replacePlayer(UserScore addedPlayer) {
        Intrinsics.checkNotNullParameter(addedPlayer, "addedPlayer");

        int index = 0;
        Iterator<UserScore> iterator = this.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(iterator.next().getId(), addedPlayer.getId())) {
                break;
            }
            index++;
        }
        if (index != -1) {
            set(index, addedPlayer);
        }
        Collections.sort(this);
    }

    public final int lastIndexOf(Object o) {
        if (!(o instanceof UserScore)) {
            return -1;
        }
        return rawLastIndexOf((UserScore) o);
    }

    public final boolean remove(Object o) {
        if (!(o instanceof UserScore)) {
            return false;
        }
        return rawRemove((UserScore) o);
    }

    public final int size() {
        return rawSize();
    }
}
