/*
 * Holds answers in an ArrayList whose Object-typed lookups and removal return false or -1 for
 * anything that is not an Answer, and otherwise hand off to typed overloads that call the
 * ArrayList methods.
 */
package io.aida.plato.models;

import java.util.ArrayList;

public final class AnswerList extends ArrayList<Answer> {
    public AnswerList() {
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Answer)) {
            return false;
        }

        // The cast picks the contains(Answer) overload, so the call does not come back here.
        return contains((Answer) obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Answer)) {
            return -1;
        }

        return indexOf((Answer) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Answer)) {
            return -1;
        }

        return lastIndexOf((Answer) obj);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof Answer)) {
            return false;
        }

        return remove((Answer) obj);
    }

    @Override
    public final int size() {
        return count();
    }

    public boolean contains(Answer obj) {
        return super.contains(obj);
    }

    public int count() {
        // Must call super.size(): size() itself routes to count(), so calling size() here would
        // recurse without end.
        return super.size();
    }

    public int indexOf(Answer obj) {
        return super.indexOf(obj);
    }

    public int lastIndexOf(Answer obj) {
        return super.lastIndexOf(obj);
    }

    public boolean remove(Answer obj) {
        return super.remove(obj);
    }
}
