/*
 * Holds PollOption objects built from a "sections" JSON array, one per element in array order, and
 * finds them by id. The Object-typed contains, indexOf, lastIndexOf and remove reject
 * non-PollOption arguments with false or -1 before any search, then defer to typed helpers over
 * the ArrayList methods.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SectionList4 extends ArrayList<PollOption> {
    // Builds one entry per JSON object in the array.
    public SectionList4(JSONArray sections) {
        Intrinsics.checkNotNullParameter(sections, "sections");
        int i = 0;
        int length = sections.length();
        if (length > 0) {
            do {
                i++;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(sections, i-1);
                // Construction fails with a NullPointerException if an element comes back null.
                Intrinsics.checkNotNull(objectAt);
                add(new PollOption(objectAt));
            } while (i < length);
        }
    }

    public boolean containsSection(PollOption pollOption) {
        // Matching uses PollOption's equals, through ArrayList.contains.
        return super.contains((Object) pollOption);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof PollOption) {
            return containsSection((PollOption) obj);
        }
        return false;
    }

    /**
     * Linear scan: the first PollOption whose id equals the given id wins, so with duplicate ids
     * the later ones are never returned; null means no match.
     */
    public final PollOption findById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator<PollOption> it = iterator();
        while (it.hasNext()) {
            PollOption next = it.next();
            if (Intrinsics.areEqual(next.getId(), id)) {
                return next;
            }
        }
        return null;
    }

    public int count() {
        // Uses super.size rather than size(), since size() delegates here and would otherwise loop
        // back forever.
        return super.size();
    }

    public int indexOfSection(PollOption pollOption) {
        return super.indexOf((Object) pollOption);
    }

    public int lastIndexOfSection(PollOption pollOption) {
        return super.lastIndexOf((Object) pollOption);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof PollOption) {
            return indexOfSection((PollOption) obj);
        }
        // For example, indexOf("x") returns -1 without scanning the list.
        return -1;
    }

    public boolean removeSection(PollOption pollOption) {
        return super.remove((Object) pollOption);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof PollOption) {
            return lastIndexOfSection((PollOption) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof PollOption) {
            return removeSection((PollOption) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }
}
